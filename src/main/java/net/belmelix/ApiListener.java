/*
 * Declares the callbacks a listener implements to receive results: cancel and finish signals, user
 * info, vouchers, merchant ids, beacon states, offer ids, login results, offers in range, warnings
 * and badges.
 */
package net.belmelix;

import android.util.SparseArray;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ApiListener {

	void onCancel();

	void onResult(UserInfo info);

	void onVoucher(int offerId, String voucher);

	void onIdsLoaded(Collection<Integer> merchantIds);

	void onBarcodesLoaded(List<BeaconState> result);

	void onOffersLoaded(Set<Integer> offerIds);

	void onLoginResult(StringPair result);

	void onFinish();

	/**
	 * offerIdsByLabel maps each int label to its set of offer ids, and newOfferCount is passed
	 * alongside it.
	 */
	void onOffersInRange(SparseArray<Set<Integer>> offerIdsByLabel, int newOfferCount);

	void onWarning(int offerId, String error);

	void onBadgesLoaded();

}
