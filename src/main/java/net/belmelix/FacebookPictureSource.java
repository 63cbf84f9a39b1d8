/*
 * Supplies the image loader with the Graph API picture address for a Facebook user's id, asking
 * for the large size, and gives no key and no animation.
 */
package net.belmelix;

import android.view.animation.Animation;

import com.facebook.model.GraphUser;

final class FacebookPictureSource implements ImageSource {
    final GraphUser user;
    final UserInfoLoadCallback parent;

    FacebookPictureSource(UserInfoLoadCallback owner, GraphUser userInfo) {
        parent = owner;
        user = userInfo;
    }

    @Override
    public String getUrl() {
        return "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public Animation getAnimation() {
        return null;
    }
}
