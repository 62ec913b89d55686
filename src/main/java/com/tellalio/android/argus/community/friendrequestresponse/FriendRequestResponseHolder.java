/*
 * Builds one friend-request row. The constructor inflates the row layout, wires the accept and
 * remove listeners the caller supplies, and sets a tinted placeholder avatar. fillData then binds
 * a request: it shows the sender's name and stores the request's id as the tag of both buttons.
 * Listeners can be shared by many rows, so they can tell requests apart by the clicked view's tag.
 */
package com.tellalio.android.argus.community.friendrequestresponse;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.TintDrawableHelper;

/**
 * A friend request's row: who sent it, and accept and ignore buttons tagged with its id.
 */
public class FriendRequestResponseHolder {

    private final View mRoot;
    private final TextView mName;
    private final View mAccept;
    private final View mRemove;

    public FriendRequestResponseHolder(AppCompatActivity activity, View.OnClickListener accept, View.OnClickListener remove,
                                       ViewGroup parent, TintDrawableHelper tintDrawableHelper) {
        // Inflated with the parent, so the row gets its layout params, but not attached to it; the
        // list attaches the returned root itself.
        mRoot = activity.getLayoutInflater().inflate(R.layout.listview_friend_response_element, parent, false);
        mName = mRoot.findViewById(R.id.friend_request_name);
        mAccept = mRoot.findViewById(R.id.friend_request_accept);
        mRemove = mRoot.findViewById(R.id.friend_request_remove);
        mAccept.setOnClickListener(accept);
        mRemove.setOnClickListener(remove);
        ((ImageView) mRoot.findViewById(R.id.friend_request_avatar))
                .setImageDrawable(tintDrawableHelper.getControlDrawable(R.drawable.avatar_placeholder));
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Calling this again for another request overwrites the name and both tags, so a reused row
     * keeps no earlier id.
     */
    public void fillData(AbstractUserPointer request) {
        mName.setText(request.getPointerName());
        mAccept.setTag(request.getPointerId());
        mRemove.setTag(request.getPointerId());
    }
}
