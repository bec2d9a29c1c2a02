/*
 * Builds analytics events as chained builders and hands each finished event to the SDK singleton.
 * Each static factory creates a new builder whose constructor sets a fixed event name and puts the
 * required values into a JSONObject. Optional add methods put more keys into that same object and
 * return the builder, so calls can be chained. Lists are turned into JSON by serialising them with
 * Gson and parsing the text back into a JSONArray. Calling track(Context) last passes the event
 * name, the collected parameters and any listener to PelradexSDK.trackSpecialEvent.
 */
package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.performance.PerformanceMetric;
import io.pelradex.sdk.models.tracking.TrackingCurrency;
import io.pelradex.sdk.models.tracking.TrackingItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only stateless static factories plus the nested builder classes. Each factory call
 * constructs a fresh builder with its own parameters object, so keys set on one event never leak
 * into another unless the caller reuses the same builder instance.
 */
public class PelradexTracking {
	/**
	 * The caller's string becomes the event name unchanged, and no keys are added, so every value
	 * for such an event has to come through addCustomParameter.
	 */
	public static BaseCustomEvent CustomEvent(String eventName) {
		return new BaseCustomEvent(eventName);
	}

	public static BaseNotificationSent NotificationSent(String uniqueNotificationId) {
		return new BaseNotificationSent(uniqueNotificationId);
	}

	public static BaseNotificationReceived NotificationReceived(String uniqueNotificationId) {
		return new BaseNotificationReceived(uniqueNotificationId);
	}

	/**
	 * didLaunchApp is the only required boolean among the notification factories; it is stored
	 * next to the id as a JSON boolean.
	 */
	public static BaseNotificationOpened NotificationOpened(String uniqueNotificationId , boolean didLaunchApp ) {
		return new BaseNotificationOpened(uniqueNotificationId , didLaunchApp );
	}

	public static BaseNotificationDismissed NotificationDismissed(String uniqueNotificationId) {
		return new BaseNotificationDismissed(uniqueNotificationId);
	}

	public static BaseMilestoneAchieved MilestoneAchieved(String name) {
		return new BaseMilestoneAchieved(name);
	}

	public static BaseLevelStart LevelStart(String level) {
		return new BaseLevelStart(level);
	}

	public static BaseLevelComplete LevelComplete(String level) {
		return new BaseLevelComplete(level);
	}

	public static BaseLevelFailed LevelFailed(String level) {
		return new BaseLevelFailed(level);
	}

	public static BaseLevelUp LevelUp(String level, String objectId) {
		return new BaseLevelUp(level, objectId);
	}

	public static BaseEquip Equip(String equippedItem) {
		return new BaseEquip(equippedItem);
	}

	public static BaseUpgrade Upgrade(String upgradeId, String level) {
		return new BaseUpgrade(upgradeId, level);
	}

	public static BaseLevelCreate LevelCreate(String levelId, String level, String creatorId) {
		return new BaseLevelCreate(levelId, level, creatorId);
	}

	public static BaseLevelDownload LevelDownload(String levelId, String creatorId) {
		return new BaseLevelDownload(levelId, creatorId);
	}

	public static BaseLevelRate LevelRate(String levelId, String creatorId) {
		return new BaseLevelRate(levelId, creatorId);
	}

	/**
	 * Factories without arguments, like this one, build events that carry no required keys; the
	 * parameters object stays empty unless the base adders are used.
	 */
	public static BaseEndlessModeStart EndlessModeStart() {
		return new BaseEndlessModeStart();
	}

	public static BaseEndlessModeEnd EndlessModeEnd(int distance) {
		return new BaseEndlessModeEnd(distance);
	}

	public static BasePlayerDies PlayerDies(String level) {
		return new BasePlayerDies(level);
	}

	/**
	 * reason and location are required here, while the wallet and inventory contents are optional
	 * and added afterwards through their own adders.
	 */
	public static BaseWalletInventoryEvent WalletInventoryEvent(String reason, String location) {
		return new BaseWalletInventoryEvent(reason, location);
	}

	/**
	 * The purchase timestamp is fixed inside the builder's constructor, so it reflects the moment
	 * this factory is called, not the moment track runs.
	 */
	public static BaseIAPPurchased IAPPurchased(String skuId, String transactionId) {
		return new BaseIAPPurchased(skuId, transactionId);
	}

	/**
	 * originalPurchaseDate is taken as a caller-supplied string and is not reformatted, unlike the
	 * timestamps the purchased and failed builders generate themselves.
	 */
	public static BaseIAPRestored IAPRestored(String skuId, String originalTransactionId, String originalPurchaseDate) {
		return new BaseIAPRestored(skuId, originalTransactionId, originalPurchaseDate);
	}

	public static BaseIAPFailed IAPFailed(String skuId, String errorDescription) {
		return new BaseIAPFailed(skuId, errorDescription);
	}

	public static BaseTutorialComplete TutorialComplete() {
		return new BaseTutorialComplete();
	}

	public static BaseTutorialSkipped TutorialSkipped() {
		return new BaseTutorialSkipped();
	}

	public static BaseRegister Register(String platform) {
		return new BaseRegister(platform);
	}

	public static BaseShare Share(String platform) {
		return new BaseShare(platform);
	}

	public static BaseInvite Invite(String platform) {
		return new BaseInvite(platform);
	}

	public static BaseLevelAppeared LevelAppeared(String level) {
		return new BaseLevelAppeared(level);
	}

	public static BaseLevelDiscarded LevelDiscarded(String level) {
		return new BaseLevelDiscarded(level);
	}

	public static BaseErrorShown ErrorShown(String reason) {
		return new BaseErrorShown(reason);
	}

	/**
	 * This event and TimeoutDetected take the same two values and store them under the same keys;
	 * only the event name tells them apart downstream.
	 */
	public static BaseTimeElapLoad TimeElapLoad(int timeElap , String pointInGame) {
		return new BaseTimeElapLoad(timeElap , pointInGame);
	}

	public static BaseTimeoutDetected TimeoutDetected(int timeElap , String pointInGame ) {
		return new BaseTimeoutDetected(timeElap , pointInGame );
	}

	/**
	 * All three strings are stored as given; a null one removes its key rather than storing JSON
	 * null.
	 */
	public static BaseObjectStateChanged ObjectStateChanged(String changedObject, String status , String reason ) {
		return new BaseObjectStateChanged(changedObject, status, reason );
	}

	public static BaseUIElementClicked UIElementClicked(String element) {
		return new BaseUIElementClicked(element);
	}

	public static BaseSendGift SendGift(String platform) {
		return new BaseSendGift(platform);
	}

	public static BaseLevelTimeOut LevelTimeOut() {
		return new BaseLevelTimeOut();
	}

	/**
	 * Parameter order matters because five booleans sit next to each other; swapping two of them
	 * still compiles but reports the wrong flags.
	 */
	public static BaseDialogueChosen DialogueChosen(String name, String choice , String choiceType , boolean hasToken , boolean isPremiumChoice, boolean isQuiz , boolean isForced, boolean isTimed) {
		return new BaseDialogueChosen(name, choice , choiceType , hasToken , isPremiumChoice , isQuiz , isForced , isTimed);
	}

	public static BaseFriendAdded FriendAdded(String friend) {
		return new BaseFriendAdded(friend);
	}

	public static BaseGameObjectInteraction GameObjectInteraction() {
		return new BaseGameObjectInteraction();
	}

	public static BaseGameResult GameResult() {
		return new BaseGameResult();
	}

	public static BaseItemCrafted ItemCrafted(String itemId) {
		return new BaseItemCrafted(itemId);
	}

	public static BaseItemCreated ItemCreated(String itemId) {
		return new BaseItemCreated(itemId);
	}

	/**
	 * ItemUpdated and DeckUpdated take their arguments in the same order, content first and itemId
	 * second, which is the reverse of what the name order in some other factories might suggest.
	 */
	public static BaseItemUpdated ItemUpdated(String content, String itemId) {
		return new BaseItemUpdated(content, itemId);
	}

	public static BaseDeckUpdated DeckUpdated(String content, String itemId) {
		return new BaseDeckUpdated(content, itemId);
	}

	public static BaseMatchComplete MatchComplete() {
		return new BaseMatchComplete();
	}

	public static BaseMatchLost MatchLost() {
		return new BaseMatchLost();
	}

	public static BaseMatchTie MatchTie() {
		return new BaseMatchTie();
	}

	public static BaseMatchWon MatchWon() {
		return new BaseMatchWon();
	}

	public static BasePawnMoved PawnMoved(String name) {
		return new BasePawnMoved(name);
	}

	public static BasePlayerLeagueChanged PlayerLeagueChanged() {
		return new BasePlayerLeagueChanged();
	}

	public static BaseTimedAction TimedAction(String timedAction) {
		return new BaseTimedAction(timedAction);
	}

	public static BaseTransitionToMenu TransitionToMenu() {
		return new BaseTransitionToMenu();
	}

	/**
	 * The type string is stored under "type"; no value is fixed or checked here.
	 */
	public static BaseTransitionToGame TransitionToGame(String type) {
		return new BaseTransitionToGame(type);
	}

	/**
	 * The metric list is walked inside the builder constructor during this call, so it has to be
	 * non-null here; a null list throws NullPointerException, which the constructor's catch does
	 * not handle.
	 */
	public static BasePerformanceStats PerformanceStats(String pointInGame, String previousPointInGame, long timeSincePreviousStep, long timeSinceStart, ArrayList<PerformanceMetric> performanceMetrics, String currentScene) {
		return new BasePerformanceStats(pointInGame, previousPointInGame,timeSincePreviousStep, timeSinceStart, performanceMetrics, currentScene);
	}

	public static BaseError Error(String type, String action) {
		return new BaseError(type, action);
	}

	/**
	 * Shared state and behaviour for every builder. Subclasses assign eventName in their
	 * constructor and put keys into parameters; nothing here checks that eventName was set. Every
	 * put is wrapped so that a JSONException is printed and swallowed, which leaves that one key
	 * unset while the chain continues normally.
	 */
	public abstract static class BaseTracking {
		/**
		 * Left null by this class; each subclass constructor assigns it, and track sends whatever
		 * value it holds when called.
		 */
		protected String eventName;
		/**
		 * Created per builder instance by this initializer, which runs before the subclass
		 * constructor body, so constructors can put into it straight away. A put with an existing
		 * key replaces the old value, so a later add call wins over the constructor or an earlier
		 * call using the same key.
		 */
		protected JSONObject parameters = new JSONObject();

		/**
		 * Every nested builder reads this through super.gson. That works even though the field is
		 * private, because all the builders are nested inside PelradexTracking.
		 */
		private Gson gson = new Gson();
		/**
		 * Stays null unless addEventListener is called; it is handed to the SDK exactly as set.
		 */
		protected EventActionListener eventActionListener = null;

		/**
		 * Returns the BaseTracking type, so once it is called the chain loses access to subclass
		 * adders; call those first, for example
		 * LevelStart("3").addDifficulty("hard").addCustomParameter("mode", "daily"). A null value
		 * removes the key, and a NaN or infinite Double or Float makes put throw, which is caught
		 * here so the key is simply not set.
		 */
		public BaseTracking addCustomParameter(String key, Object value) {
			try {
				parameters.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Follows the same chaining rule as addCustomParameter; only BaseWalletInventoryEvent
		 * narrows the return type. IAPPurchased already puts transactionId in its constructor, so
		 * calling this on that builder replaces the constructor value.
		 */
		public BaseTracking addTransactionId(String transactionId) {
            try {
				parameters.put("transactionId", transactionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

		/**
		 * Replaces any listener set earlier; passing null returns to the default of no listener.
		 */
		public BaseTracking addEventListener(EventActionListener eventActionListener) {
			this.eventActionListener = eventActionListener;
			return this;
		}

		/**
		 * Reads eventName, parameters and the listener at the moment of the call. The SDK
		 * singleton is fetched through the given Context on each call, so building an event needs
		 * no Context but tracking it does.
		 */
		public void track(Context context) {
			PelradexSDK.getInstance(context).trackSpecialEvent(eventName, parameters, eventActionListener);
		}
	}

	/**
	 * The only builder whose event name comes from the caller; a null or empty name is passed to
	 * the SDK without any check.
	 */
	public static class BaseCustomEvent extends BaseTracking {
		public BaseCustomEvent(String eventName) {
			this.eventName = eventName;
		}
	}

	public static class BaseNotificationSent extends BaseTracking {
		public BaseNotificationSent(String uniqueNotificationId) {
			// Only this literal event name tells the SDK which kind of event arrived, since track
			// passes the name and parameters but not the builder class.
			eventName = "notificationSent";

			// All four notification builders hard-code "type" as "local".
			try {
				// A null uniqueNotificationId removes the key instead of storing it, so the event
				// would then carry only "type".
				parameters.put("uniqueNotificationId", uniqueNotificationId);
				parameters.put("type", "local");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseNotificationReceived extends BaseTracking {
		public BaseNotificationReceived(String uniqueNotificationId) {
			eventName = "notificationReceived";

			try {
				parameters.put("uniqueNotificationId", uniqueNotificationId);
				parameters.put("type", "local");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseNotificationOpened extends BaseTracking {
		public BaseNotificationOpened(String uniqueNotificationId, boolean didLaunchApp) {
			eventName = "notificationOpened";

			try {
				parameters.put("uniqueNotificationId", uniqueNotificationId);
				// didLaunchApp is stored as a JSON boolean, not as text.
				parameters.put("didLaunchApp", didLaunchApp);
				parameters.put("type", "local");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseNotificationDismissed extends BaseTracking {
		public BaseNotificationDismissed(String uniqueNotificationId) {
			eventName = "notificationDismissed";

			try {
				parameters.put("uniqueNotificationId", uniqueNotificationId);
				parameters.put("type", "local");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the name is required; score, location, description and iteration are optional and may
	 * be added in any order.
	 */
	public static class BaseMilestoneAchieved extends BaseTracking {
		public BaseMilestoneAchieved(String name) {
			eventName = "milestoneAchieved";

			try {
				parameters.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseMilestoneAchieved addMilestoneDescription(
				String description) {
			try {
				parameters.put("description", description);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * JSONObject.put has no float overload, so the value is widened to double: 2.5f stays
		 * exact, but 0.1f is stored as 0.10000000149011612. NaN or infinity makes put throw, and
		 * the score key is then left out.
		 */
		public BaseMilestoneAchieved addScore(float score) {
			try {
				parameters.put("score", score);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMilestoneAchieved addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Stored as a JSON integer with no range check, so zero and negative values are accepted.
		 */
		public BaseMilestoneAchieved addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelStart extends BaseTracking {
		public BaseLevelStart(String level) {
			eventName = "levelStart";

			try {
				// A null level removes the key, so a level-start event can go out with no "level"
				// at all.
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelStart addLevelId(String levelId) {
			try {
				parameters.put("levelId", levelId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelStart addDifficulty(String difficulty) {
			try {
				parameters.put("difficulty", difficulty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelStart addCustomCreated(boolean customCreated) {
			try {
				parameters.put("customCreated", customCreated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelStart addCreatorId(String creatorId) {
			try {
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * The list goes through Gson text and back into a JSONArray, so ["x2", "shield"] becomes a
		 * JSON array of two strings. An empty list stores [], and a null list serialises to the
		 * text null, which the JSONArray parse rejects, leaving activeBooster unset. Gson's
		 * default escaping of characters such as < is undone by the parse.
		 */
		public BaseLevelStart addActiveBooster(ArrayList<String> activeBooster) {
			try {
				parameters.put("activeBooster",
						new JSONArray(super.gson.toJson(activeBooster)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelStart addAchievement(String achievement) {
			try {
				parameters.put("achievement", achievement);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelStart addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	/**
	 * Offers the same sixteen optional keys as BaseLevelFailed, adder for adder, but the two
	 * classes share no code, so they only stay aligned when both are edited together.
	 */
	public static class BaseLevelComplete extends BaseTracking {
		public BaseLevelComplete(String level) {
			eventName = "levelComplete";

			try {
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelComplete addLevelId(String levelId) {
			try {
				parameters.put("levelId", levelId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addDifficulty(String difficulty) {
			try {
				parameters.put("difficulty", difficulty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addScore(float score) {
			try {
				parameters.put("score", score);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * No range check is made on stars, so any int, including values above a game's maximum, is
		 * stored.
		 */
		public BaseLevelComplete addStars(int stars) {
			try {
				parameters.put("stars", stars);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addSpeed(int speed) {
			try {
				parameters.put("speed", speed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addMoves(int moves) {
			try {
				parameters.put("moves", moves);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addTurns(int turns) {
			try {
				parameters.put("turns", turns);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addCustomCreated(boolean customCreated) {
			try {
				parameters.put("customCreated", customCreated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addCreatorId(String creatorId) {
			try {
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Gson serialises each element by its runtime class, so a mixed list such as [3, "axe"]
		 * becomes a JSON array holding a number and a string. Objects become JSON objects keyed by
		 * their field names. A null list makes the parse fail and leaves objectUsed unset.
		 */
		public BaseLevelComplete addObjectUsed(ArrayList<Object> objectUsed) {
			try {
				parameters.put("objectUsed",
						new JSONArray(super.gson.toJson(objectUsed)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addAchievement(String achievement) {
			try {
				parameters.put("achievement", achievement);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Widened to double like addScore, so fractional averages carry float rounding, for
		 * example 1.1f arrives as 1.100000023841858.
		 */
		public BaseLevelComplete addAvgCombos(float avgCombos) {
			try {
				parameters.put("avgCombos", avgCombos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addMovesLeft(int movesLeft) {
			try {
				parameters.put("movesLeft", movesLeft);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Rating is text here, whereas BaseLevelDownload and BaseLevelRate store rating as a
		 * float, so the same key carries different JSON types depending on the event.
		 */
		public BaseLevelComplete addRating(String rating) {
			try {
				parameters.put("rating", rating);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addTimeLeft(int timeLeft) {
			try {
				parameters.put("timeLeft", timeLeft);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelComplete addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelFailed extends BaseTracking {
		public BaseLevelFailed(String level) {
			eventName = "levelFailed";

			try {
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelFailed addLevelId(String levelId) {
			try {
				parameters.put("levelId", levelId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addDifficulty(String difficulty) {
			try {
				parameters.put("difficulty", difficulty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Same double widening and NaN rule as the score adder on BaseLevelComplete.
		 */
		public BaseLevelFailed addScore(float score) {
			try {
				parameters.put("score", score);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addStars(int stars) {
			try {
				parameters.put("stars", stars);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addSpeed(int speed) {
			try {
				parameters.put("speed", speed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addMoves(int moves) {
			try {
				parameters.put("moves", moves);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addTurns(int turns) {
			try {
				parameters.put("turns", turns);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addCustomCreated(boolean customCreated) {
			try {
				parameters.put("customCreated", customCreated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addCreatorId(String creatorId) {
			try {
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Same Gson round trip as the objectUsed adder on BaseLevelComplete; a null list leaves
		 * objectUsed unset.
		 */
		public BaseLevelFailed addObjectUsed(ArrayList<Object> objectUsed) {
			try {
				parameters.put("objectUsed",
						new JSONArray(super.gson.toJson(objectUsed)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addAchievement(String achievement) {
			try {
				parameters.put("achievement", achievement);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addAvgCombos(float avgCombos) {
			try {
				parameters.put("avgCombos", avgCombos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addMovesLeft(int movesLeft) {
			try {
				parameters.put("movesLeft", movesLeft);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addRating(String rating) {
			try {
				parameters.put("rating", rating);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addTimeLeft(int timeLeft) {
			try {
				parameters.put("timeLeft", timeLeft);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelFailed addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelUp extends BaseTracking {
		public BaseLevelUp(String level, String objectId) {
			eventName = "levelUp";

			try {
				// Both values are required keys, but a null for either removes that key instead of
				// storing JSON null.
				parameters.put("level", level);
				parameters.put("objectId", objectId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelUp addSkillId(String skillId) {
			try {
				parameters.put("skillId", skillId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelUp addSourceId(String sourceId) {
			try {
				parameters.put("sourceId", sourceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelUp addSourceUniqueId(String sourceUniqueId) {
			try {
				parameters.put("sourceUniqueId", sourceUniqueId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelUp addObjectUniqueId(String objectUniqueId) {
			try {
				parameters.put("objectUniqueId", objectUniqueId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseLevelUp addObjectUniqueIdType(String objectUniqueIdType) {
			try {
				parameters.put("objectUniqueIdType", objectUniqueIdType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseEquip extends BaseTracking {
		public BaseEquip(String equippedItem) {
			eventName = "equip";

			try {
				parameters.put("equippedItem", equippedItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Nothing stops both equippedTo and unequippedFrom from being set on one event, or
		 * neither.
		 */
		public BaseEquip addEquippedTo(String equippedTo) {
			try {
				parameters.put("equippedTo", equippedTo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseEquip addUnequippedFrom(String unequippedFrom) {
			try {
				parameters.put("unequippedFrom", unequippedFrom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseUpgrade extends BaseTracking {
		public BaseUpgrade(String upgradeId, String level) {
			eventName = "upgrade";

			try {
				// upgradeId and level are both strings; the level is not parsed or checked as a
				// number.
				parameters.put("upgradeId", upgradeId);
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseUpgrade addReason(String reason) {
			try {
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseUpgrade addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseUpgrade addAchievement(String achievement) {
			try {
				parameters.put("achievement", achievement);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseUpgrade addKey(String key) {
			try {
				parameters.put("key", key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	/**
	 * Has no optional adders, so any extra data must come through addCustomParameter.
	 */
	public static class BaseLevelCreate extends BaseTracking {
		public BaseLevelCreate(String levelId, String level, String creatorId) {
			eventName = "levelCreate";

			try {
				parameters.put("levelId", levelId);
				parameters.put("level", level);
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseLevelDownload extends BaseTracking {
		public BaseLevelDownload(String levelId, String creatorId) {
			eventName = "levelDownload";

			try {
				parameters.put("levelId", levelId);
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Rating is a float here, widened to double when stored, so 4.5f stays exact while 4.3f
		 * arrives with float rounding.
		 */
		public BaseLevelDownload addRating(float rating) {
			try {
				parameters.put("rating", rating);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelRate extends BaseTracking {
		public BaseLevelRate(String levelId, String creatorId) {
			eventName = "levelRate";

			try {
				parameters.put("levelId", levelId);
				parameters.put("creatorId", creatorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelRate addRating(float rating) {
			try {
				parameters.put("rating", rating);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseEndlessModeStart extends BaseTracking {
		public BaseEndlessModeStart() {
			eventName = "endlessModeStart";

		}
	}

	public static class BaseEndlessModeEnd extends BaseTracking {
		public BaseEndlessModeEnd(int distance) {
			eventName = "endlessModeEnd";

			try {
				// distance is stored as a JSON integer exactly as passed, with no unit conversion
				// or range check.
				parameters.put("distance", distance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BasePlayerDies extends BaseTracking {
		public BasePlayerDies(String level) {
			eventName = "playerDies";

			try {
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseWalletInventoryEvent extends BaseTracking {
		public BaseWalletInventoryEvent(String reason, String location) {
			// The event name is "updatePlayerData", not a name derived from the class, so
			// downstream queries must use that string.
			eventName = "updatePlayerData";

			try {
				parameters.put("reason", reason);
				parameters.put("location", location);
				// trackingOnly is fixed to true for every instance; only addCustomParameter with
				// the same key could replace it.
				parameters.put("trackingOnly", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each currency list is serialised by Gson and parsed back into a JSONArray, so the field
		 * names come from the TrackingCurrency class. The map is nested under "wallet" as JSON
		 * text, as Unity sends it, together with a fixed offset of 0.
		 */
		public BaseWalletInventoryEvent addWallet(ArrayList<TrackingCurrency> currencies) {
			// The currencies array is parsed before parameters is touched, so a null list throws
			// here and any earlier wallet value is kept. Because a HashMap gives no fixed key
			// order, the text may list offset before or after currencies.
			HashMap<String, Object> walletMap = new HashMap<>();
			try {
				walletMap.put("currencies", new JSONArray(super.gson.toJson(currencies)));
				walletMap.put("offset", 0);
				parameters.put("wallet", new JSONObject(walletMap).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

        /**
         * Works like addWallet with the list under "items"; a second call replaces the whole
         * inventory string rather than merging item lists.
         */
        public BaseWalletInventoryEvent addInventory(ArrayList<TrackingItem> items) {
            HashMap<String, Object> inventoryMap = new HashMap<>();
            try {
                inventoryMap.put("items", new JSONArray(super.gson.toJson(items)));
                inventoryMap.put("offset", 0);
                parameters.put("inventory", new JSONObject(inventoryMap).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

		/**
		 * reasonDetails is a free-form string added beside the required reason; it does not
		 * replace reason.
		 */
		public BaseWalletInventoryEvent addReasonDetails(String reasonDetails) {
			try {
				parameters.put("reasonDetails", reasonDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Overridden only to narrow the return type, so a chain can continue with addWallet or
		 * addInventory after the transaction id is set.
		 */
		@Override
		public BaseWalletInventoryEvent addTransactionId(String transactionId) {
			try {
				parameters.put("transactionId", transactionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseIAPPurchased extends BaseTracking {
        public BaseIAPPurchased(String skuId, String transactionId) {
            eventName = "iapPurchased";

            try {
                parameters.put("skuId", skuId);
                parameters.put("transactionId", transactionId);
                // A new formatter is made per builder, using the device's default time zone and
                // Locale.getDefault(), so no formatter is shared between threads. The value is the
                // creation time of the builder; a builder that is kept and tracked later still
                // reports when it was made.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
                parameters.put("purchaseDate", dateFormat.format(new Date()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public BaseIAPPurchased addToken(String token) {
			// An empty or null token leaves the "token" key out entirely instead of sending an
			// empty string.
			if (token != null && !token.equals("")) {
				try {
					parameters.put("token", token);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
            return this;
        }

        /**
         * The reason is stored as given; IAPPurchased has no required reason, so it appears only
         * when this is called.
         */
        public BaseIAPPurchased addReason(String reason) {
            try {
                parameters.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BaseIAPPurchased addReasonDetails(String reasonDetails) {
            try {
                parameters.put("reasonDetails", reasonDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BaseIAPPurchased addLocation(String location) {
            try {
                parameters.put("location", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

		public BaseIAPPurchased addLocalPrice(String price) {
        	// Keep only digits and decimal separators
        	if (price != null && !price.isEmpty()) {
        		// Example: "US$ 1,299.00" becomes "1,299.00" and "4,99 €" becomes "4,99". Grouping
        		// and decimal separators are both kept, so the result is not always parseable as
        		// one number format. Character.isDigit also accepts non-ASCII Unicode digits.
        		StringBuilder cleanedPrice = new StringBuilder();
        		for (char c : price.toCharArray()) {
        			if (Character.isDigit(c) || c == '.' || c == ',') {
        				cleanedPrice.append(c);
        			}
        		}
        		price = cleanedPrice.toString();
			}
			try {
				// A null price skips the cleaning and then removes localPrice. A price with no
				// digits at all, such as "Free", is stored as an empty string.
				parameters.put("localPrice", price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

        public BaseIAPPurchased addLocalCurrency(String localCurrency) {
            try {
                parameters.put("localCurrency", localCurrency);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

        public BaseIAPPurchased addAmazonUserId(String amazonUserId) {
            try {
                parameters.put("amazonUserId", amazonUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

		/**
		 * Stored as a JSON boolean; when this is never called the key is absent rather than false.
		 */
		public BaseIAPPurchased addIsSubscription(boolean isSubscription) {
			try {
				parameters.put("isSubscription", isSubscription);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return this;
		}
    }

	public static class BaseIAPRestored extends BaseTracking {
		public BaseIAPRestored(String skuId, String originalTransactionId, String originalPurchaseDate) {
			eventName = "iapRestored";

			try {
				parameters.put("skuId", skuId);
				// Both the original transaction id and date are stored as strings; a null for
				// either removes that key.
				parameters.put("originalTransactionId", originalTransactionId);
				parameters.put("originalPurchaseDate", originalPurchaseDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseIAPRestored addReason(String reason) {
			try {
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseIAPFailed extends BaseTracking {
		public BaseIAPFailed(String skuId, String errorDescription) {
			eventName = "iapFailed";

			try {
				parameters.put("skuId", skuId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// skuId has its own try, so an exception in this block cannot undo it.
			// errorDescription and the timestamp share this try, so the date is set only if
			// errorDescription was put without error.
			try {
				parameters.put("errorDescription", errorDescription);
                // Records when the failure builder was created, in the same pattern and locale as
                // IAPPurchased, and still under the key "purchaseDate".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
                parameters.put("purchaseDate", dateFormat.format(new Date()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseIAPFailed addReason(String reason) {
			try {
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseIAPFailed addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	/**
	 * Carries no keys and no adders; the event name alone is sent unless the base adders are used.
	 */
	public static class BaseTutorialComplete extends BaseTracking {
		public BaseTutorialComplete() {
			eventName = "tutorialComplete";
		}
	}

	public static class BaseTutorialSkipped extends BaseTracking {
		public BaseTutorialSkipped() {
			eventName = "tutorialSkipped";
		}
	}

	public static class BaseRegister extends BaseTracking {
		public BaseRegister(String platform) {
			eventName = "register";

			try {
				// Register, Share and Invite all store their argument under "platform"; only the
				// event name separates them.
				parameters.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseShare extends BaseTracking {
		public BaseShare(String platform) {
			eventName = "share";

			try {
				parameters.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseShare addReason(String reason) {
			try {
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseShare addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseInvite extends BaseTracking {
		public BaseInvite(String platform) {
			eventName = "invite";

			try {
				parameters.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseInvite addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelAppeared extends BaseTracking {
		public BaseLevelAppeared(String level) {
			eventName = "levelAppeared";

			try {
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Difficulty is a string, so numeric and named difficulties alike are accepted without
		 * checking.
		 */
		public BaseLevelAppeared addDifficulty(String difficulty) {
			try {
				parameters.put("difficulty", difficulty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelDiscarded extends BaseTracking {
		public BaseLevelDiscarded(String level) {
			eventName = "levelDiscarded";

			try {
				parameters.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseLevelDiscarded addDifficulty(String difficulty) {
			try {
				parameters.put("difficulty", difficulty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseErrorShown extends BaseTracking {
		public BaseErrorShown(String reason) {
			eventName = "errorShown";

			try {
				// Stored under "reason" with the event name "errorShown", which is distinct from
				// the "error" event built by BaseError.
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseTimeElapLoad extends BaseTracking {
		public BaseTimeElapLoad(int timeElap, String pointInGame) {
			eventName = "timeElapLoad";

			try {
				// timeElap is stored unchanged as a JSON integer in whatever unit the caller
				// measured.
				parameters.put("timeElap", timeElap);
				parameters.put("pointInGame", pointInGame);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseTimeElapLoad addStartPoint(String startPoint) {
			try {
				parameters.put("startPoint", startPoint);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseTimeoutDetected extends BaseTracking {
		public BaseTimeoutDetected(int timeElap, String pointInGame) {
			eventName = "timeoutDetected";

			try {
				// Uses the same two keys as BaseTimeElapLoad but has no startPoint adder.
				parameters.put("timeElap", timeElap);
				parameters.put("pointInGame", pointInGame);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BaseObjectStateChanged extends BaseTracking {
		public BaseObjectStateChanged(String changedObject , String status , String reason) {
			eventName = "objectStateChanged";

			try {
				// All three values are required keys, and the optional adders below also take
				// plain strings; structured data has to be serialised by the caller, since nothing
				// here converts it.
				parameters.put("changedObject", changedObject);
				parameters.put("status", status);
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseObjectStateChanged addChangedProperties(String changedProperties) {
			try {
				parameters.put("changedProperties", changedProperties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseObjectStateChanged addOptionConditions(String optionConditions) {
			try {
				parameters.put("optionConditions", optionConditions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseObjectStateChanged addSituation(String situation) {
			try {
				parameters.put("situation", situation);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseObjectStateChanged addAllChoiceResults(String allChoiceResults) {
			try {
				parameters.put("allChoiceResults", allChoiceResults);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseObjectStateChanged addAllSelectedChoices(String allSelectedChoices) {
			try {
				parameters.put("allSelectedChoices", allSelectedChoices);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseObjectStateChanged addInvolvedParties(String involvedParties) {
			try {
				parameters.put("involvedParties", involvedParties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseUIElementClicked extends BaseTracking {
		public BaseUIElementClicked(String element) {
			eventName = "uiElementClicked";

			try {
				parameters.put("element", element);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Stored under "type", the same key the notification builders fix to "local"; here the
		 * caller supplies the value.
		 */
		public BaseUIElementClicked addType(String type) {
			try {
				parameters.put("type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseUIElementClicked addScreenName(String screenName) {
			try {
				parameters.put("screenName", screenName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseUIElementClicked addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * grade is an int with no range check.
		 */
		public BaseUIElementClicked addGrade(int grade) {
			try {
				parameters.put("grade", grade);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseSendGift extends BaseTracking {
		public BaseSendGift(String platform) {
			eventName = "sendGift";

			try {
				parameters.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseSendGift addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseLevelTimeOut extends BaseTracking {
		/**
		 * Carries no keys and no adders.
		 */
		public BaseLevelTimeOut() {
			eventName = "levelTimeOut";

		}
	}

	public static class BaseDialogueChosen extends BaseTracking {
		public BaseDialogueChosen(String name, String choice , String choiceType , boolean hasToken , boolean isPremiumChoice , boolean isQuiz , boolean isForced , boolean isTimed) {
			eventName = "dialogueChosen";

			try {
				// All eight constructor values are put in one try; the booleans are stored as JSON
				// booleans and a null string removes its key.
				parameters.put("name", name);
				parameters.put("choice", choice);
				parameters.put("choiceType", choiceType);
				parameters.put("hasToken", hasToken);
				parameters.put("isPremiumChoice", isPremiumChoice);
				parameters.put("isQuiz", isQuiz);
				parameters.put("isForced", isForced);
				parameters.put("isTimed", isTimed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * time is stored as a JSON integer with no unit conversion.
		 */
		public BaseDialogueChosen addTime(int time) {
			try {
				parameters.put("time", time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseDialogueChosen addIteration(int iteration) {
			try {
				parameters.put("iteration", iteration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * If parsing fails, nothing is put and the builder comes back unchanged.
		 */
		public BaseDialogueChosen addIterationReason(ArrayList<String> iterationReason) {
			try {
				parameters.put("iterationReason", new JSONArray(super.gson.toJson(iterationReason)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseFriendAdded extends BaseTracking {
		public BaseFriendAdded(String friend) {
			eventName = "friendAdded";

			try {
				// A null friend removes the key, leaving the event with only optional data.
				parameters.put("friend", friend);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseFriendAdded addPlatform(String platform) {
			try {
				parameters.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseGameObjectInteraction extends BaseTracking {
		public BaseGameObjectInteraction() {
			// Has neither required keys nor adders, so only the base adders can attach data.
			eventName = "gameObjectInteraction";

		}
	}

	public static class BaseGameResult extends BaseTracking {
		public BaseGameResult() {
			// No required keys; every value comes from the optional adders, so a bare GameResult
			// sends an empty object.
			eventName = "gameResult";

		}

		public BaseGameResult addItemId(String itemId) {
			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseGameResult addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseGameResult addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseGameResult addMatchId(String matchId) {
			try {
				parameters.put("matchId", matchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseItemCrafted extends BaseTracking {
		public BaseItemCrafted(String itemId) {
			eventName = "itemCrafted";

			try {
				// ItemCrafted and ItemCreated store the same keys and differ only in event name.
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseItemCrafted addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseItemCreated extends BaseTracking {
		public BaseItemCreated(String itemId) {
			eventName = "itemCreated";

			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseItemCreated addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseItemUpdated extends BaseTracking {
		public BaseItemUpdated(String content, String itemId) {
			eventName = "itemUpdated";

			try {
				// content is stored as a plain string; any JSON inside it stays text and is not
				// parsed.
				parameters.put("content", content);
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseItemUpdated addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseDeckUpdated extends BaseTracking {
		public BaseDeckUpdated(String content, String itemId) {
			eventName = "deckUpdated";

			try {
				parameters.put("content", content);
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseDeckUpdated addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseDeckUpdated addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseMatchComplete extends BaseTracking {
		public BaseMatchComplete() {
			// BaseMatchComplete, Lost, Tie and Won offer the same four adders under the same keys,
			// but only BaseMatchWon takes itemType as a list.
			eventName = "matchComplete";

		}

		public BaseMatchComplete addMatchId(String matchId) {
			try {
				parameters.put("matchId", matchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchComplete addItemId(String itemId) {
			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchComplete addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchComplete addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseMatchLost extends BaseTracking {
		public BaseMatchLost() {
			eventName = "matchLost";

		}

		public BaseMatchLost addMatchId(String matchId) {
			try {
				parameters.put("matchId", matchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchLost addItemId(String itemId) {
			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchLost addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchLost addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseMatchTie extends BaseTracking {
		public BaseMatchTie() {
			eventName = "matchTie";

		}

		public BaseMatchTie addMatchId(String matchId) {
			try {
				parameters.put("matchId", matchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchTie addItemId(String itemId) {
			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchTie addItemType(String itemType) {
			try {
				parameters.put("itemType", itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchTie addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseMatchWon extends BaseTracking {
		public BaseMatchWon() {
			eventName = "matchWon";

		}

		public BaseMatchWon addMatchId(String matchId) {
			try {
				parameters.put("matchId", matchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchWon addItemId(String itemId) {
			try {
				parameters.put("itemId", itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * itemType becomes a JSON array here, whereas the other match builders store a single
		 * string under the same key. A null list fails the parse and leaves itemType unset.
		 */
		public BaseMatchWon addItemType(ArrayList<String> itemType) {
			try {
				parameters.put("itemType", new JSONArray(super.gson.toJson(itemType)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseMatchWon addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BasePawnMoved extends BaseTracking {
		public BasePawnMoved(String name) {
			eventName = "pawnMoved";

			try {
				parameters.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BasePawnMoved addReason(String reason) {
			try {
				parameters.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * delta and energy are taken as strings, so numeric values reach the SDK as text, for
		 * example "-3" rather than -3.
		 */
		public BasePawnMoved addDelta(String delta) {
			try {
				parameters.put("delta", delta);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BasePawnMoved addEnergy(String energy) {
			try {
				parameters.put("energy", energy);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BasePawnMoved addKind(String kind) {
			try {
				parameters.put("kind", kind);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BasePawnMoved addLocation(String location) {
			try {
				parameters.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BasePawnMoved addRarity(String rarity) {
			try {
				parameters.put("rarity", rarity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BasePawnMoved addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BasePlayerLeagueChanged extends BaseTracking {
		public BasePlayerLeagueChanged() {
			// Carries no keys and no adders.
			eventName = "playerLeagueChanged";

		}
	}

	public static class BaseTimedAction extends BaseTracking {
		public BaseTimedAction(String timedAction) {
			eventName = "timedAction";

			try {
				parameters.put("timedAction", timedAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public BaseTimedAction addLabel(String label) {
			try {
				parameters.put("label", label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseTimedAction addTimedObject(String timedObject) {
			try {
				parameters.put("timedObject", timedObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * timeToFinish is stored as a JSON integer, unchanged.
		 */
		public BaseTimedAction addTimeToFinish(int timeToFinish) {
			try {
				parameters.put("timeToFinish", timeToFinish);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Widened to double like the other float adders, so 1.5f stays exact while 1.2f arrives
		 * with float rounding.
		 */
		public BaseTimedAction addEffectMultiplier(float effectMultiplier) {
			try {
				parameters.put("effectMultiplier", effectMultiplier);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	public static class BaseTransitionToMenu extends BaseTracking {
		public BaseTransitionToMenu() {
			// Carries no keys and no adders.
			eventName = "transitionToMenu";

		}
	}

	public static class BaseTransitionToGame extends BaseTracking {
		public BaseTransitionToGame(String type) {
			eventName = "transitionToGame";

			try {
				parameters.put("type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class BasePerformanceStats extends BaseTracking {
		public BasePerformanceStats(String pointInGame, String previousPointInGame, long timeSincePreviousStep, long timeSinceStart, ArrayList<PerformanceMetric> performanceMetrics, String currentScene) {
			eventName = "performanceStats";
			try {
				parameters.put("pointInGame", pointInGame);
				parameters.put("previousPointInGame", previousPointInGame);
				// Both durations are stored as JSON longs; no unit conversion is done here.
				parameters.put("timeSincePreviousStep", timeSincePreviousStep);
				parameters.put("timeSinceStart", timeSinceStart);
				// The array is filled completely before it is put, so a JSONException inside the
				// loop leaves out both metrics and currentScene, while the four values put above
				// remain.
				JSONArray jsonArray = new JSONArray();
				for (PerformanceMetric metric : performanceMetrics) {
					// Each metric becomes an object with five fixed keys read through its getters,
					// for example
					// {"name":"fps","currentValue":…,"maxValue":…,"averageValue":…,"totalValue":…}.
					// Gson is not used here, so only these five getters are read.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", metric.getName());
					jsonObject.put("currentValue", metric.getCurrentValue());
					jsonObject.put("maxValue", metric.getMaxValue());
					jsonObject.put("averageValue", metric.getAverageValue());
					jsonObject.put("totalValue", metric.getTotalValue());
					jsonArray.put(jsonObject);
				}
				parameters.put("metrics", jsonArray);
				// Put last, so it is present only if every metric was converted without a
				// JSONException.
				parameters.put("currentScene", currentScene);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Adds the step that follows pointInGame; it is optional, while the previous step is
		 * required in the constructor.
		 */
		public BasePerformanceStats addNextPointInGame(String nextPointInGame) {
			try {
				parameters.put("nextPointInGame", nextPointInGame);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Unlike the metrics in the constructor, sub points are serialised by Gson, so their JSON
		 * keys follow the field names of PerformanceSubPoints. A null list fails the parse and
		 * leaves subPoints unset.
		 */
		public BasePerformanceStats addSubPoints(ArrayList<PerformanceMetric.PerformanceSubPoints> subPoints) {
			try {
				parameters.put("subPoints", new JSONArray(super.gson.toJson(subPoints)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

	}

	public static class BaseError extends BaseTracking {
		public BaseError(String type, String action) {
			eventName = "error";

			try {
				// type and action are required keys; "type" here is caller-supplied text.
				parameters.put("type", type);
				parameters.put("action", action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Stored under "code", not "errorCode", so downstream lookups must use the shorter key.
		 */
		public BaseError addErrorCode(String code) {
			try {
				parameters.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BaseError addMessage(String message) {
			try {
				parameters.put("message", message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
		/**
		 * The trace is taken as one string and stored whole, with no truncation or splitting into
		 * lines here.
		 */
		public BaseError addStackTrace(String stackTrace) {
			try {
				parameters.put("stackTrace", stackTrace);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
}
