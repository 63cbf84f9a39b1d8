package net.belmelix;

import android.util.SparseArray;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Events delivered by the API client, one method per kind of outcome.
 */
public interface ApiListener {

	void onCancel();

	void onResult(UserInfo result);

	void onError(int res, String what);

	void onIdsLoaded(Collection<Integer> result);

	void onBarcodesLoaded(List<BeaconState> result);

	void onLikesLoaded(Set<Integer> matches);

	void onLoginResult(StringPair user);

	void onFinish();

	void onLikesMap(SparseArray<Set<Integer>> cityJobLikes, int requestId);

	void onWarning(int resId, String message);

	void onRetry();

}
