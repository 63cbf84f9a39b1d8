/*
 * Background service that starts a looper thread on its first start command, creates a
 * BelmelixClient there, and forwards the client's results as broadcast intents and notifications.
 * The looper thread's Handler runs the beacon sends. sendSeenBeacons posts periodicTask two
 * minutes out, while rescheduleSend removes both pending tasks and posts sendTask ten seconds out.
 * registry, nearMerchantsById and nearMerchants hold the scan state that updateScanState rebuilds.
 * lastSentCounts remembers the sequence number last sent for each beacon. onDestroy posts a stop
 * task to the handler, and run shuts down the client once its loop returns.
 */
package net.belmelix;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs its own looper thread, owns the BelmelixClient, and turns API callbacks into broadcasts.
 */
public class BelmelixService extends Service implements Runnable, ApiListener, RegistrationCallback {
    /**
     * Keyed by merchant id and never pruned; updateScanState clears only each entry's offers list.
     */
    SparseArray<NearMerchant> nearMerchantsById = new SparseArray<NearMerchant>();
    private Thread scanThread = null;
    private BelmelixBinder binder = new BelmelixBinder(this);
    Handler handler = null;
    /**
     * volatile because run writes it on the looper thread while onStartCommand polls it and
     * onRegistered reads it from other threads.
     */
    volatile BelmelixClient client = null;
    BeaconScanner registry = null;
    List<BeaconState> trackedBeacons = new ArrayList<BeaconState>();
    /**
     * Null until the first needed send. After that it maps each sent beacon to its sequence number
     * at send time, and sendSeenBeacons compares against it to skip repeats.
     */
    private Map<BeaconState, Integer> lastSentCounts = null;
    ArrayList<NearMerchant> nearMerchants = new ArrayList<NearMerchant>();
    Runnable startTask = new BeaconRequestTask(this);
    private Runnable sendTask = new PollWithoutForceTask(this);
    private Runnable periodicTask = new PollWithForceTask(this);
    Callback pointsCallback = new PointsUpdateHandler(this);
    private Callback cityOffersCallback = new OffersInfoHandler(this);
    Callback storesCallback = new MapStoresHandler(this);
    private Callback beaconKeysCallback = new BeaconImagesHandler(this);
    private Callback citiesCallback = new CitiesHandler(this);
    private Callback categoriesCallback = new CategoriesHandler(this);
    boolean noNetwork = false;
    private BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	BeaconState nearestBeacon = null;

    void sendAction(String action) {
        sendBroadcast(new Intent(action));
    } 

    final void requestBluetoothEnable(boolean enabled) {
		if (!enabled) {
	        // ask the UI to prompt the user to turn on Bluetooth
	        sendAction("net.belmelix.ACTION_NEED_BLUETOOTH_ENABLED");
		}
    }

    /**
     * Unboxes in the collection's iteration order; a null element throws NullPointerException.
     * Example: a set holding 3 and 7 gives an int array of length 2 with those values.
     */
    static int[] toIntArray(Collection<Integer> data) {
        int[] result = new int[data.size()];
        int pos = 0;
        for (int value : data) {
            result[pos++] = value;
        }
        return result;
    }

    /**
     * Rebuilds the near merchants (nearMerchants, nearest first) from the identified beacons
     * whose merchant is known. A merchant stays listed, without a best beacon, once its beacons
     * are out of range.
     */
    final void updateScanState() {
        // Offers are cleared first so beacons that have left drop out, while the merchant entries
        // themselves stay in the map.
        for (int i = 0; i < nearMerchantsById.size(); i++) {
            nearMerchantsById.valueAt(i).offers.clear();
        }
        for (BeaconState state : registry.beaconStates.values()) {
            // The id is narrowed to int. Zero or negative ids are skipped, along with inactive
            // beacons and merchants the store does not know.
            int merchantId = (int) state.merchantId;
            // isInactive() is true for a beacon the server marked inactive
            if (merchantId <= 0 || state.isInactive() || MerchantStore.getInstance().getMerchant(merchantId) == null) {
                continue;
            }
            NearMerchant merchant = nearMerchantsById.get(merchantId);
            if (merchant == null) {
                merchant = new NearMerchant(merchantId);
                nearMerchantsById.put(merchantId, merchant);
            }
            // A beacon with sequence 0 still creates its merchant entry but adds no offer to it.
            if (state.beacon.getSequence() != 0) {
                merchant.offers.add(state);
            }
        }
        nearMerchants.clear();
        for (int i = 0; i < nearMerchantsById.size(); i++) {
            // pickBestOffer runs on every entry before sorting, including entries left with an
            // empty offers list.
            nearMerchantsById.valueAt(i).pickBestOffer();
            nearMerchants.add(nearMerchantsById.valueAt(i));
        }
        Collections.sort(nearMerchants);
    }

    @Override
    public final void onRegistered(String regId) {
        // Called on the registration task's thread; the client is gone once the service ended.
        BelmelixClient client = this.client;
        if (client != null) {
            // The local copy keeps the null check and the enqueue on the same object even if
            // onFinish or run clears the field in between.
            client.enqueue(new PushKeyRequest(client, regId), false);
        }
    }

    @Override
    public final void onFinish() {
        this.client = null;
    }

	public final void requestCityOffers(int cityId) {
        client.fetchCityOffers(cityId, cityOffersCallback);
	}

    @Override
    public final void onVoucher(int offerId, String voucher) {
        Intent intent = new Intent("net.belmelix.ACTION_VOUCHER");
        intent.putExtra("offer", offerId);
        // The voucher travels under the "voucher" extra, while onWarning uses "error" on the same
        // action.
        intent.putExtra("voucher", voucher);
        sendBroadcast(intent);
	}

    @Override
    public final void onOffersInRange(SparseArray<Set<Integer>> offerIdsByLabel, int newOfferCount) {
        // Nothing is shown or broadcast unless there is at least one label and at least one new
        // offer.
        if (offerIdsByLabel == null || offerIdsByLabel.size() <= 0 || newOfferCount <= 0) {
            return;
        }

        SharedPreferences prefs = ((MainApp)this.getApplicationContext()).getSettings();
        // The preference defaults to true, so the notification is shown unless the user turned it
        // off.
        if (prefs.getBoolean("enable_notif_offers", true)) {
            StoreNotifier notifier = StoreNotifier.getInstance(this);
            String message = "Belmelix - " + newOfferCount + " new immediate offers";
            // the notification builder is created once and reused
            android.support.v4.app.bl builder = notifier.notifications.get(1);
            if (builder == null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("net.belmelix.ACTION_NEW_OFFERS_FOUND");
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
                // stacking a new one, and FLAG_IMMUTABLE keeps the pending intent fixed.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder = new android.support.v4.app.bl(this).a(R.drawable.ic_notif);
                builder.g = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                builder.d = contentIntent;
                notifier.notifications.put(1, builder);
            }
            builder.a(message);
            builder.b("See what you just collected");
            builder.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.a();
            // Notifying again with id 1 replaces the earlier notification instead of adding
            // another one.
            notifier.notifier.notify(1, notification);
        }

        // This broadcast goes out even when the notification preference is off.
        sendAction("net.belmelix.ACTION_NEW_OFFERS_FOUND");
    }

    @Override
    public final void onIdsLoaded(Collection<Integer> merchantIds) {
        Intent offerCountIntent = new Intent("net.belmelix.ACTION_HAVE_OFFERS_DATA");
        offerCountIntent.putExtra("offers", toIntArray(merchantIds));
        sendBroadcast(offerCountIntent);
	}

    @Override
    public final void onBarcodesLoaded(List<BeaconState> successes) {
        if (successes != null && successes.size() > 0) {
            Intent ackIntent = new Intent("net.belmelix.ACTION_BEACON_SCAN_RES");
            // postpone the next scheduled send
            rescheduleSend();
            updateScanState();
            // Entries for beacons the server marked inactive stay 0.
            int[] succeededIds = new int[successes.size()];
            for (int i = 0; i < succeededIds.length; i++) {
				BeaconState state = successes.get(i);
				if (!state.isInactive()) {
					// label is narrowed to int. Index i of the array matches the i-th success, so
					// inactive entries leave a 0 at their position.
					succeededIds[i] = (int) state.label;
                	if (state == nearestBeacon) {
                		// The notifier hears about this only when the nearest beacon is among the
                		// active successes.
                		StoreNotifier.getInstance(this).onNearestBeaconChanged(this, nearestBeacon);
                	}
				}
            }
            ackIntent.putExtra("bp", succeededIds);
            sendBroadcast(ackIntent);
        }
	}

    @Override
    public final void onOffersLoaded(Set<Integer> offerIds) {
        Intent offerInfoIntent = new Intent("net.belmelix.ACTION_HAVE_OFFERS_BASIC_INFO");
        offerInfoIntent.putExtra("offers", toIntArray(offerIds));
        sendBroadcast(offerInfoIntent);
	}

    public final void requestOffers(Set<Integer> offers, boolean andThenClaim) {
        if (offers != null && offers.size() > 0) {
            BelmelixClient client = this.client;
            if (AppState.counter != 0) {
                client.enqueue(new OffersRequest(client, offers, andThenClaim), false);
			}
        }
    }

    @Override
    public final void onLoginResult(StringPair errors) {
        Intent intent = new Intent("net.belmelix.ACTION_LOGIN_RESULT");
        intent.putExtra("info", errors.first);
        intent.putExtra("error", errors.second);
        sendBroadcast(intent);

        // Only when both info and error are null are city offers, cities, categories and push
        // registration requested.
        if (errors.first == null && errors.second == null) {
            SharedPreferences settings = ((MainApp)getApplication()).getSettings();
            // A city of 0, which is also the default when unset, skips the city offers request.
            int city = settings.getInt("city", 0);
            if (city > 0) {
				requestCityOffers(city);
            }

            client.fetchCities(citiesCallback);
            client.fetchCategories(categoriesCallback);
            // The service is passed as its own RegistrationCallback, so onRegistered enqueues the
            // resulting id if the client still exists.
            GcmRegistrar.getInstance().register(this, this);
        }
	}

    @Override
    public final void onResult(UserInfo info) {
        AppState.userInfo = info;
        sendAction("net.belmelix.ACTION_USER_INFO");
    }

    final void sendSeenBeacons(boolean now) {
        List<BeaconState> successes = null;
		BeaconScanner registry = this.registry;
		// Beacons last seen more than 120000 ms before now are left out. Example: at elapsed time
		// 500000 the cutoff is 380000, so a beacon last seen at 379999 is excluded.
		long expired = SystemClock.elapsedRealtime() - 120000L;
		for (int i = 0; i < registry.beaconsByKey.size(); i++) {
			BeaconState state = registry.beaconsByKey.valueAt(i);
			if (state.beacon.getLastSeenTime() < expired) {
				String.format("Belmelix beacon # %d was not seen in the last %d seconds! LastSeen=%s thr=%d", state.label, 120, state.beacon.getLastSeenTime(), expired);
			} else {
				// The list is created for any recent beacon, but only beacons with a positive
				// label join it, so it can exist and still be empty.
				if (successes == null) {
					successes = new ArrayList<BeaconState>();
				}
				if (state.label > 0) {
					successes.add(state);
				}
			}
		}

        if (successes != null && successes.size() != 0) {
            // send again only if the beacons or their sequence numbers changed
            boolean need = false;
            if (lastSentCounts == null) {
                need = true;
            }
            // A send is needed when nothing was sent before, when more beacons are present than
            // last time, or when any beacon is new or its sequence moved. Example: last sent {A:3,
            // B:5}, and A now reports 4, so need becomes true.
            if (!now && !need) {
                // With the same number of beacons or fewer, only the entries present now are
                // checked. A beacon that merely disappeared does not by itself trigger a send.
                if (successes.size() <= lastSentCounts.size()) {
                    for (BeaconState thisBeacon : successes) {
                        Integer thatCount = lastSentCounts.get(thisBeacon);
                        if(thatCount == null || thisBeacon.beacon.getSequence() != thatCount) {
                            need = true;
                            break;
                        }
                    }
                } else {
                    need = true;
                }

            }
            // now forces a request, but lastSentCounts is refreshed only when need is true. A
            // forced send therefore leaves the comparison baseline unchanged.
            if (need || now) {
                client.enqueue(new BarcodeMapRequest(client, successes), false);
                if (need) {
                    lastSentCounts = new HashMap<BeaconState, Integer>();
                    for (BeaconState thisBeacon : successes) {
				        lastSentCounts.put(thisBeacon, (int) thisBeacon.beacon.getSequence());
                    }
                }
            }

            // Posted on every pass that found beacons, whether or not a request went out.
            handler.postDelayed(periodicTask, 120000L);
        } else {
            String.format("No beacons seen in the last %d seconds - skipping send", 120);
        }
    }

    @Override
    public final void onCancel() {
        sendAction("net.belmelix.ACTION_MERCHANT_OFFERS");
    }

    @Override
    public final void onWarning(int offerId, String error) {
        Intent intent = new Intent("net.belmelix.ACTION_VOUCHER");
        intent.putExtra("offer", offerId);
        intent.putExtra("error", error);
        sendBroadcast(intent);
    }

    @Override
    public final void onBadgesLoaded() {
        sendAction("net.belmelix.ACTION_USER_BADGES");
    }

    final void rescheduleSend() {
        // Removing both tasks before posting leaves exactly one pending send ten seconds from now,
        // however often this is called.
        handler.removeCallbacks(sendTask);
        handler.removeCallbacks(periodicTask);
        handler.postDelayed(sendTask, 10 * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoader.init(this);
        ImageLoader.createCacheDirs();
        ImageLoader.clearOldCache();
    }

    @Override
    public void onDestroy() {
        if (this.scanThread != null) {
            unregisterReceiver(this.stateReceiver);
            // The stop task is posted rather than run directly, so it executes on the looper
            // thread that owns the handler and the client.
            this.handler.post(new BeaconStopTask(this));
            this.scanThread = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // start the worker thread only once
        if (this.scanThread == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered before the thread starts, so Bluetooth and connectivity
            // changes during startup are delivered.
            registerReceiver(this.stateReceiver, filter);

            noNetwork = AuthPrefs.getNetworkType(this) == 0;
            this.scanThread = new Thread(this);
            this.scanThread.start();
            // wait up to 5 seconds for the worker thread to create the client
            int ms = 5000;
            // client is set by run() on the new thread. This polls in 50 ms steps, at most 100
            // times. ms drops before each sleep, so an interrupt still moves the loop toward its
            // end.
            while (client == null && ms > 0) {
                try {
                    ms -= 50;
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Toast.makeText(this, "Belmelix service aborted before starting", Toast.LENGTH_LONG).show();
                }
            }

            if (client == null) {
                // The service keeps running after this message even though no client was created.
                Toast.makeText(this, "Belmelix service init error!", Toast.LENGTH_LONG).show();
            }

            // The Bluetooth check runs only on API 18 and later; a device with no adapter gets no
            // prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        requestBluetoothEnable(false);
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler(), which binds to this thread's looper;
        // every posted task then runs on this thread.
        Looper.prepare();
		if (registry == null) {
			registry = new BeaconScanner();
		}
    	handler = new Handler();
        // Setting this field is what ends the polling loop in onStartCommand.
        this.client = new BelmelixClient(this);
        // start the client's worker thread
        BelmelixClient client = this.client;
        // The listener and stopped flag are set before the worker thread starts, so the worker
        // sees them from its first step.
        if (client.thread == null) {
            client.listener = this;
            client.stopped = false;
            client.thread = new Thread(client);
            client.thread.start();
        }

        this.client.fetchBeaconKeys(beaconKeysCallback);

        // Blocks here handling messages until the looper quits; everything below runs only after
        // that.
        Looper.loop();
        // stop the client's worker thread
        BelmelixClient finishedClient = this.client;
        // The stopped flag keeps the client from being interrupted and closed twice.
        if (!finishedClient.stopped) {
            if (finishedClient.thread != null) {
                finishedClient.thread.interrupt();
            }
            finishedClient.stopped = true;
            finishedClient.close();
        }
        // Clearing the field makes onRegistered skip its enqueue once the service has ended.
        this.client = null;
        scanThread = null;

        sendAction("net.belmelix.ACTION_SERVICE_ENDED");
    }
}
