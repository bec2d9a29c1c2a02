/*
 * Manages two banner views, an AdMob AdView and an Ad Manager PublisherAdView. Both are attached
 * to the root of the host activity's window and kept hidden until shown. start stores the ad unit
 * and targeting and builds default views. request can rebuild the views at a chosen size and
 * position on the UI thread; then, on the manager's handler, it waits on a latch for that view
 * work, picks a priority or default configuration and loads the ad back on the UI thread. The
 * shared listener sets isBannerEnabled on load and retries on priority failure, while show and
 * hide toggle whichever view the selected priority configuration names. initialise must run before
 * start, and every call needs an Activity context.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one AdMobManager, both views and the shared listeners; every public call reports failure
 * through the SDK's AdNotAvailable("banner") callback rather than by throwing.
 */
public class AdMobBanner extends BaseAdView {
    /**
     * Becomes true when a load succeeds and false after a default-banner failure or when request
     * gets a size or position; request and show both branch on it.
     */
    public boolean isBannerEnabled;
    private AdMobManager adMobManager;
    /**
     * request replaces it with a fresh latch of count two; the UI runnables that build or lay out
     * views count it down so the load on the handler can wait for them.
     */
    private CountDownLatch countDownLatch;
    /**
     * Only start sets this, so until start has run, request, show and hide just report the banner
     * as not available.
     */
    private boolean isBannerModuleEnabled;
    /**
     * A new random UUID on every request that passes the module check, exposed through
     * getBannerRequestId.
     */
    private String bannerRequestId;
    private String bannerAdUnitId;
    /**
     * The size and position strings from the last layout pass in request; onAdLoaded clears both,
     * and the failure retry passes them back into request.
     */
    private String bannerSize;
    private String bannerPosition;
    private Map<String, String> adMobBannerCustomTargeting;
    /**
     * The ids come from View.generateViewId and are renewed whenever a view is recreated, so
     * setBannerVisibility's findViewById lookups reach the current views.
     */
    private int bannerAdViewId;
    private int publisherBannerAdViewId;
    private AdView bannerAd;
    private PublisherAdView publisherBannerAd;
    private AdListener bannerAdListener;
    private OnPaidEventListener bannerPaidEventListener;

    /**
     * Builds the listeners that later view creation hands to each new AdView and PublisherAdView,
     * so it must run before start or request.
     */
    @Override
    /**
     * Initialise the banner ad listeners.
     * @param adManagerImplementation The AdMobManager implementation.
     */
    public void initialise(Context context, BaseAdManagerImplementation adManagerImplementation) {
        // The cast fails with ClassCastException for any other manager type; every later step uses
        // this manager for priority configs, ad requests and the background handler.
        adMobManager = (AdMobManager) adManagerImplementation;

        // A single listener instance serves both views, so its callbacks work from the fields and
        // the selected priority config rather than from which view fired.
        bannerAdListener = new AdListener() {
            @Override
            /**
             * Method called when the ad fails to load.
             * @param errorCode
             */
            public void onAdFailedToLoad(int errorCode) {
                // The not-available event fires on every failure; the branch below then depends on
                // whether the last request selected a priority config.
                AdEvents.bannerNotAvailable(context);
                //Re-requesting if the failed ad was a priority ad
                if (adMobManager.getSelectedBannerPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority banner ad.");

                    //Hiding the Ad Manager banner if it exists
                    if (publisherBannerAd != null) {
                        publisherBannerAd.setVisibility(View.GONE);
                    }

                    //Setting the hasFill flag for the priority config to false
                    adMobManager.getSelectedBannerPriorityConfig().setHasFill(false);

                    //Re-requesting the banner ad
                    request(context, bannerPosition, bannerSize);
                } else if(bannerAd != null) {
                    LoggingUtil.d("Failed to load default banner ad.");
                    // Clearing the flag means the next request rebuilds the views and loads again
                    // instead of reporting this failed banner as available.
                    isBannerEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");

                    //Hiding the banner ad
                    bannerAd.setVisibility(View.GONE);
                } else {
                    //Calling the not available callback if no banner view exists
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                }
            }

            @Override
            /**
             * Method called when the ad is loaded.
             */
            public void onAdLoaded() {
                //Flagging isBannerEnabled as true
                isBannerEnabled = true;

                //Resetting bannerSize and bannerPosition
                bannerSize = null;
                // With both cleared, a later failure retry from onAdFailedToLoad calls request
                // with nulls and does not reapply this layout.
                bannerPosition = null;

                //Notifying availability unless both banners are already shown
                if (bannerAd != null && (!bannerAd.isShown() || !publisherBannerAd.isShown())) {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                    AdEvents.bannerAvailable(context);

                    //Resetting all priority ad settings
                    adMobManager.resetPriorityAdConfigsFillSettings("banner");
                }
            }

            //AdEvents

            @Override
            /**
             * Method called when the ad is clicked.
             */
            public void onAdLeftApplication() {
                // Leaving the application is treated as the click signal for the banner.
                AdEvents.bannerDidClick(context);
            }
        };

        // Forwards each paid event's currency code, precision type and value in micros; for
        // example, 1500 micros is 0.0015 of the currency unit.
        bannerPaidEventListener = new OnPaidEventListener() {
            @Override
            /**
             * Method called when the event was paid for.
             */
            public void onPaidEvent(AdValue adValue) {
                //AdEvents
                AdEvents.bannerDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    @Override
    /**
     * Start the AdMob banner ads.
     * @param bannerAdUnitId The ad unit id for the banner ads.
     * @param adMobCustomTargeting The custom targeting for the AdMob ads.
     * @param adNetworks The ad networks for the AdMob mediation.
     */
	public void start(Context context, String bannerAdUnitId, Map<String, String> adMobCustomTargeting, AdMobMediationNetworks adNetworks) {
        this.bannerAdUnitId = bannerAdUnitId;
        // Opens the gate checked at the top of request, show and hide.
        this.isBannerModuleEnabled = true;
        this.adMobBannerCustomTargeting = adMobCustomTargeting;

        // At this point countDownLatch is still null on a first start, so the default build's null
        // check skips its count.
        createDefaultBannerAdViews(context);
    }

    @Override
    /**
     * Do the banner request to the AdMob servers.
     * @param size The size of the banner ads.
     * @param position The position of the banner ads.
     */
	public void request(Context context, String position, String size) {
        //Making sure banner module is enabled
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        // The latch needs two counts before the load step below stops waiting. With no size and
        // position and isBannerEnabled false, createDefaultBannerAdViews gives one count and the
        // else branch gives the other. With a size or position, createDefaultBannerAdViews counts
        // once and the layout runnable counts once.
        countDownLatch = new CountDownLatch(2);
        // The views are rebuilt unless a loaded banner is kept for the same size and position, so
        // a new load starts from freshly created AdView and PublisherAdView instances with the
        // default SMART_BANNER size. They also carry the current listeners.
        if (!isBannerEnabled || size != null || position != null) {
            createDefaultBannerAdViews(context);
        }

        // Assigned before the Activity check, so even a request that fails on its context gets a
        // new id.
        bannerRequestId = UUID.randomUUID().toString();

        //Getting the activity from context
        Activity activity;
        try {
            // A non-Activity context reports not available and stops here, before the layout and
            // load steps.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Banner. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        //Checking if ad sizes or positions are set. If they are, recreating the ad views
        if (size != null || position != null) {
            // The views are about to be replaced or moved and hold no loaded ad, so the flag is
            // cleared to send control into the load branch below.
            isBannerEnabled = false;

            //Getting the root of the view
            final ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();

            //Running on UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Setting all previous banners that exist to invisible
                    if (bannerAd != null) {
                        // The old views are taken out of the hierarchy first, so the same
                        // instances can be re-added with new layout params further down.
                        bannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(bannerAd);
                    }
                    if (publisherBannerAd != null) {
                        publisherBannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(publisherBannerAd);
                    }

                    // Only a size recreates the views. With just a position, the existing views
                    // are removed above and re-added below with the new gravity.
                    if (size != null) {
                        //Banner size
                        AdSize bannerSize;
                        try {
                            //Getting the correct banner size
                            switch (size) {
                                case "BANNER":
                                    bannerSize = AdSize.BANNER;
                                    break;
                                case "LEADERBOARD":
                                    bannerSize = AdSize.LEADERBOARD;
                                    break;
                                case "FULL_BANNER":
                                    bannerSize = AdSize.FULL_BANNER;
                                    break;
                                case "LARGE_BANNER":
                                    bannerSize = AdSize.LARGE_BANNER;
                                    break;
                                case "MEDIUM_RECTANGLE":
                                    bannerSize = AdSize.MEDIUM_RECTANGLE;
                                    break;
                                case "SMART_BANNER":
                                default:
                                    bannerSize = AdSize.SMART_BANNER;
                                    break;
                            }

                            //Destroying banner view
                            if (bannerAd != null) {
                                // The replaced view is destroyed before the field is overwritten.
                                bannerAd.destroy();
                            }

                            //Creating new AdMob banner
                            bannerAd = new AdView(context);
                            // A new id keeps setBannerVisibility pointed at this new view rather
                            // than at the removed one.
                            bannerAdViewId = View.generateViewId();
                            bannerAd.setId(bannerAdViewId);

                            //Destroying banner view
                            if (publisherBannerAd != null) {
                                publisherBannerAd.destroy();
                            }

                            //Creating new Ad Manager banner
                            publisherBannerAd = new PublisherAdView(context);
                            publisherBannerAdViewId = View.generateViewId();
                            publisherBannerAd.setId(publisherBannerAdViewId);

                            // Both views get the same size, so whichever network serves the ad
                            // fills the same slot.
                            bannerAd.setAdSize(bannerSize);
                            publisherBannerAd.setAdSizes(bannerSize);

                            //Setting listeners
                            bannerAd.setAdListener(bannerAdListener);
                            publisherBannerAd.setAdListener(bannerAdListener);
                            bannerAd.setOnPaidEventListener(bannerPaidEventListener);
                            publisherBannerAd.setOnPaidEventListener(bannerPaidEventListener);
                        } catch (Exception e) {
                            // After this failure callback the runnable goes on to the layout step
                            // and the latch count, so the load step does not sit out its full
                            // timeout.
                            e.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }

                    //Creating params for the ad views
                    FrameLayout.LayoutParams params;

                    //Defaulting the banner to bottom if position isn't specified
                    String positionToUse = position;
                    if (positionToUse == null) {
                        // Position defaults to bottom, matching the gravity used by
                        // createDefaultBannerAdViews.
                        positionToUse = "BOTTOM";
                    }

                    //Positioning the banner based on the specified position
                    switch (positionToUse) {
                        case "TOP":
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                            break;
                        case "BOTTOM":
                        default:
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            break;
                    }

                    try {
                        //Adding and hiding the ad views
                        if (bannerAd != null) {
                            bannerAd.setLayoutParams(params);
                            viewGroup.addView(bannerAd, params);
                            bannerAd.setVisibility(View.GONE);
                        }

                        if (publisherBannerAd != null) {
                            publisherBannerAd.setLayoutParams(params);
                            viewGroup.addView(publisherBannerAd, params);
                            publisherBannerAd.setVisibility(View.GONE);
                        }
                    } catch (Error | Exception e) {
                        e.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }

                    //Saving size and position
                    bannerSize = size;
                    // These writes go to the fields, because the AdSize local of the same name is
                    // scoped to the size block above; onAdLoaded clears them again.
                    bannerPosition = position;

                    if (countDownLatch != null) {
                        // Second count for the layout path, added after the views are in place.
                        countDownLatch.countDown();
                    }
                }
            });

        } else {
            if (countDownLatch != null) {
                // With no layout change, this count plus the one from createDefaultBannerAdViews
                // (when it ran) brings the latch to zero.
                countDownLatch.countDown();
            }
        }

        if (isBannerEnabled) {
            // A banner that is still loaded is reported as available right away, and no new load
            // is made.
            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
        } else {
            // The wait and the configuration lookup run on the manager's handler, away from the UI
            // thread that must first finish building the views.
            adMobManager.getHandler().post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       // After three seconds the wait gives up and the load
                                                       // goes ahead anyway; the boolean result of await is
                                                       // not checked.
                                                       countDownLatch.await(3, TimeUnit.SECONDS);

                                                       String finalDisplayNetwork = "";
                                                       String finalAdUnitToSend = null;
                                                       boolean finalIsPriority = false;
                                                       AdRequest finalAdRequest = null;
                                                       PublisherAdRequest finalPublisherAdRequest = null;

                                                       //Getting the correct request to send based on if there is a priority ad and it's network
                                                       adMobManager.setSelectedBannerPriorityConfig(adMobManager.getPriorityAdConfig("banner"));

                                                       // There are three routes: no config uses
                                                       // bannerAdUnitId on the AdView, an "AdMob" config
                                                       // uses its unit on the AdView, and an "AdManager"
                                                       // config uses its unit on the PublisherAdView with a
                                                       // publisher request. Any other network name leaves
                                                       // finalDisplayNetwork empty.
                                                       if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                                                           LoggingUtil.d("No priority banner ad configuration found. Using default configuration");
                                                           adMobManager.setSelectedBannerPriorityConfig(null);

                                                           finalAdUnitToSend = bannerAdUnitId;
                                                           finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                                                           finalDisplayNetwork = "AdMob";
                                                       } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                                                           LoggingUtil.d("Priority banner ad configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());

                                                           finalAdUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                                           finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                                                           finalDisplayNetwork = "AdMob";
                                                           finalIsPriority = true;
                                                       } else if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                                                           LoggingUtil.d("Priority banner ad configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());

                                                           finalAdUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                                           finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobBannerCustomTargeting);
                                                           finalDisplayNetwork = "AdManager";
                                                           finalIsPriority = true;
                                                       }

                                                       //Setting final variables
                                                       final String finalDisplayNetwork1 = finalDisplayNetwork;
                                                       final String finalAdUnitToSend1 = finalAdUnitToSend;
                                                       final boolean finalIsPriority1 = finalIsPriority;
                                                       final AdRequest finalAdRequest1 = finalAdRequest;
                                                       final PublisherAdRequest finalPublisherAdRequest1 = finalPublisherAdRequest;

                                                       //Loading the ad on the UI thread
                                                       activity.runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               try {
                                                                   // An empty network string matches neither branch, so
                                                                   // nothing is loaded and no callback is made for it.
                                                                   if (finalDisplayNetwork1.equals("AdMob")) {
                                                                       if (bannerAd != null) {
                                                                           bannerAd.setAdUnitId(finalAdUnitToSend1);
                                                                           //Sending the ad request
                                                                           AdEvents.bannerRequested(context, finalAdUnitToSend1, finalIsPriority1);
                                                                           bannerAd.loadAd(finalAdRequest1);
                                                                       }
                                                                   } else if (finalDisplayNetwork1.equals("AdManager")) {
                                                                       if (publisherBannerAd != null) {
                                                                           publisherBannerAd.setAdUnitId(finalAdUnitToSend1);
                                                                           //Sending the ad request
                                                                           AdEvents.bannerRequested(context, finalAdUnitToSend1, finalIsPriority1);
                                                                           publisherBannerAd.loadAd(finalPublisherAdRequest1);
                                                                       }
                                                                   }
                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                                   PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                                                               }
                                                           }
                                                       });

                                                   } catch (InterruptedException | IllegalStateException | NullPointerException e) {
                                                       e.printStackTrace();
                                                       PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                                                   }
                                               }
                                           }
            );
        }
    }

    @Override
    /**
     * Show the banner ads.
     */
	public void show(Context context) {
        // Same gates as request: the module must be started and the context must be an Activity.
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        //Getting the activity from context
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to show AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        // Showing before any successful load, or after a default failure, reports the banner as
        // not displayed.
        if (isBannerEnabled) {
            try {
                String finalDisplayNetwork = "";
                boolean finalIsPriority = false;

                //Getting the correct display network
                if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                    LoggingUtil.d("Default banner displayed");
                    finalDisplayNetwork = "AdMob";
                } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                    LoggingUtil.d("Priority banner displayed for AdMob");
                    finalDisplayNetwork = "AdMob";
                    finalIsPriority = true;
                } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                    LoggingUtil.d("Priority banner displayed for AdManager");
                    finalDisplayNetwork = "AdManager";
                    finalIsPriority = true;
                } else {
                    AdEvents.bannerDidNotDisplay(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    return;
                }

                //Declaring final variables
                final String finalDisplayNetwork1 = finalDisplayNetwork;
                final boolean finalIsPriority1 = finalIsPriority;

                //Showing the banner
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDisplayNetwork1.equals("AdMob")) {
                            setBannerVisibility(activity, "AdMob", View.VISIBLE);
                        } else if (finalDisplayNetwork1.equals("AdManager")) {
                            setBannerVisibility(activity, "AdManager", View.VISIBLE);
                        }
                        if (finalIsPriority1) {
                            // Every display of a priority banner uses up one of its impressions;
                            // for example, a config at 3 drops to 2.
                            AdEvents.bannerDidDisplay(context, adMobManager.getSelectedBannerPriorityConfig().getAdUnitId(), true);
                            adMobManager.getSelectedBannerPriorityConfig().setImpressions(adMobManager.getSelectedBannerPriorityConfig().getImpressions() - 1);
                        } else {
                            AdEvents.bannerDidDisplay(context, bannerAdUnitId, false);
                        }
                        // AdStart fires after the visibility change has been applied on the UI
                        // thread.
                        PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                AdEvents.bannerDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }

        } else {
            AdEvents.bannerDidNotDisplay(context);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    @Override
    /**
     * Hide the banner ads.
     */
	public void hide(Context context) {
        // Unlike show, hiding does not require a loaded banner.
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        //Getting the activity from context
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to hide AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        try {
            String finalDisplayNetwork = "";

            //Getting the correct display network
            if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                LoggingUtil.d("Default banner hidden");
                finalDisplayNetwork = "AdMob";
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                LoggingUtil.d("Priority banner hidden for AdMob");
                finalDisplayNetwork = "AdMob";
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                LoggingUtil.d("Priority banner hidden for AdManager");
                finalDisplayNetwork = "AdManager";
            }

            //Declaring final variables
            final String finalDisplayNetwork1 = finalDisplayNetwork;

            //Hiding the banner
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalDisplayNetwork1.equals("AdMob")) {
                        setBannerVisibility(activity, "AdMob", View.GONE);
                    } else if (finalDisplayNetwork1.equals("AdManager")) {
                        setBannerVisibility(activity, "AdManager", View.GONE);
                    }
                    AdEvents.bannerDidHide(context);
                }
            });

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets visibility both through the activity's id lookup and through the field, and touches
     * only the view of the named network.
     */
    private void setBannerVisibility(Activity activity, String network, int visibility) {
        if (network.equals("AdMob")) {
            if (activity.findViewById(bannerAdViewId) != null) {
                activity.findViewById(bannerAdViewId).setVisibility(visibility);
            }
            if (bannerAd != null) {
                bannerAd.setVisibility(visibility);
            }
        } else if (network.equals("AdManager")) {
            if (activity.findViewById(publisherBannerAdViewId) != null) {
                activity.findViewById(publisherBannerAdViewId).setVisibility(visibility);
            }
            if (publisherBannerAd != null) {
                publisherBannerAd.setVisibility(visibility);
            }
        }
    }

    /**
     * Recreates both views with bottom gravity and SMART_BANNER size and adds them hidden to the
     * window root. A non-Activity context returns before the latch count, so a waiting load relies
     * on the three-second timeout.
     */
    private void createDefaultBannerAdViews(Context context) {
        //Getting the activity from context
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to start AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        try {
            //Running on UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Getting the root of the view
                    final ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();

                    //Creating params for the ad views
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                    //Destroying banner view
                    if (bannerAd != null) {
                        // Old views are destroyed and removed before the fields are replaced, so
                        // only one pair stays attached to the root.
                        bannerAd.destroy();
                        viewGroup.removeView(bannerAd);
                    }

                    //Creating new banner and setting it's size
                    bannerAd = new AdView(context);
                    bannerAdViewId = View.generateViewId();
                    bannerAd.setId(bannerAdViewId);

                    bannerAd.setLayoutParams(params);
                    // SMART_BANNER is the default size until request receives an explicit size.
                    bannerAd.setAdSize(AdSize.SMART_BANNER);

                    //Setting listeners
                    bannerAd.setAdListener(bannerAdListener);
                    bannerAd.setOnPaidEventListener(bannerPaidEventListener);

                    //Destroying banner view
                    if (publisherBannerAd != null) {
                        publisherBannerAd.destroy();
                        viewGroup.removeView(publisherBannerAd);
                    }

                    //Creating new banner and setting it's size
                    publisherBannerAd = new PublisherAdView(context);
                    publisherBannerAdViewId = View.generateViewId();
                    publisherBannerAd.setId(publisherBannerAdViewId);

                    publisherBannerAd.setLayoutParams(params);
                    publisherBannerAd.setAdSizes(AdSize.SMART_BANNER);

                    //Setting listeners
                    publisherBannerAd.setAdListener(bannerAdListener);
                    // The PublisherAdView gets the same params, size and listeners as the AdView.
                    publisherBannerAd.setOnPaidEventListener(bannerPaidEventListener);

                    //Making sure that the bannerAd isn't null
                    if (bannerAd != null) {
                        try {
                            //Adding the ad views to the root of the activity and then setting them as invisible
                            viewGroup.addView(bannerAd, params);
                            bannerAd.setVisibility(View.GONE);

                            //Adding the ad views to the root of the activity and then setting them as invisible
                            viewGroup.addView(publisherBannerAd, params);
                            publisherBannerAd.setVisibility(View.GONE);
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }

                    // The latch is null until the first request, so a build started from start
                    // skips the count.
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the latest request that passed the module check, or null before the first
     * one.
     */
    public String getBannerRequestId() {
        return this.bannerRequestId;
    }

    public String getBannerAdUnitId() {
        return this.bannerAdUnitId;
    }

    /**
     * Returns the current AdView, which request and createDefaultBannerAdViews may replace with a
     * new instance.
     */
    public AdView getBannerAd() {
        return this.bannerAd;
    }

    public PublisherAdView getPublisherBannerAd() {
        return this.publisherBannerAd;
    }
}
