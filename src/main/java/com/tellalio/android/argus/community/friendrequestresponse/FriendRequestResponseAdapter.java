package com.tellalio.android.argus.community.friendrequestresponse;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List friend request adapter.
 */
public class FriendRequestResponseAdapter extends ArrayAdapter<AbstractUserPointer> {

    private List<AbstractUserPointer> objects;
    private TintDrawableHelper mTintDrawableHelper;

    /**
     * Copy of all items given to the adapter, used to restore hidden items.
     */
    private List<AbstractUserPointer> allItems;

    /**
     * Initialize adapter.
     *
     * @param mTintDrawableHelper tint drawable helper, for giving images to views
     */
    public FriendRequestResponseAdapter(Activity context, List<AbstractUserPointer> objects, TintDrawableHelper mTintDrawableHelper) {
        super(context, R.layout.listview_friend_response_element, objects);
        // Hide and show edit this list in place and then call notifyDataSetChanged, so it must
        // stay the same list handed to super.
        this.objects = objects;
        // A separate copy taken once here: showElementById rebuilds the shown list from it, so
        // items added to objects later are dropped on the next restore.
        this.allItems = new ArrayList<>(objects);
        this.mTintDrawableHelper = mTintDrawableHelper;
    }

    /**
     * Upon clicking the accept button, this hides the item and sends an accept request response to the server.
     */
    View.OnClickListener accept = v -> {
        final String id = (String) v.getTag();

        // Hidden before the request is sent, so the row disappears at once and cannot be tapped
        // twice while the request is pending.
        hideElementById(id);

        API.getInstance().asyncCallRequest(new FriendRequestDecisionRequest(id, "accepted"), new API.OnAPIAsyncResponse<Boolean>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {

            }

            // Restores the row only on failure; success leaves it hidden.
            @Override
            public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                // On failure show it again as is, so user can click on it again.
                showElementById(id);
            }
        });
    };

    /**
     * Upon clicking the remove button, this hides the item and sends an ignored request response to the server.
     */
    View.OnClickListener remove = v -> {
        final String id = (String) v.getTag();

        hideElementById(id);

        API.getInstance().asyncCallRequest(new FriendRequestDecisionRequest(id, "ignored"), new API.OnAPIAsyncResponse<Boolean>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                // do nothing
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                // On failure show it again as is, so user can click on it again.
                showElementById(id);
            }
        });
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getConvertView(convertView, parent);
        // Every view reaching here carries a holder tag, because getConvertView sets it when it
        // inflates a new view.
        FriendRequestResponseHolder holder = (FriendRequestResponseHolder) view.getTag();
        holder.fillData(getItem(position));

        return view;
    }

    private View getConvertView(View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            // The context must be an AppCompatActivity, even though the constructor accepts any
            // Activity; otherwise this cast throws.
            FriendRequestResponseHolder userPointerHolder = new FriendRequestResponseHolder((AppCompatActivity) getContext(), accept, remove, viewGroup, mTintDrawableHelper);
            view = userPointerHolder.getRoot();
            view.setTag(userPointerHolder);
        }

        return view;
    }

    /**
     * Find the item by its id, and hide it.
     *
     * @param id item id to hide
     */
    private void hideElementById(String id) {
        // Ids match ignoring case, and only the first match is removed.
        for (Iterator<? extends AbstractUserPointer> userPointerInterfaceIterator = objects.iterator(); userPointerInterfaceIterator.hasNext(); ) {
            AbstractUserPointer current = userPointerInterfaceIterator.next();
            if (current.getPointerId().equalsIgnoreCase(id)) {
                // The hidden flag is set on the shared object so that a later restore of a
                // different id keeps this one out.
                current.setVisible(false);
                userPointerInterfaceIterator.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Find the item by its id and show it instead of hiding it.
     *
     * @param id item id to show
     */
    private void showElementById(String id) {
        // Rebuilds from allItems using each item's visible flag, so rows hidden by other pending
        // requests stay hidden.
        objects.clear();
        for (Iterator<? extends AbstractUserPointer> userPointerInterfaceIterator = allItems.iterator(); userPointerInterfaceIterator.hasNext(); ) {
            AbstractUserPointer current = userPointerInterfaceIterator.next();
            if (current.getPointerId().equalsIgnoreCase(id)) {
                current.setVisible(true);
            }
            if (current.isVisible()) {
                objects.add(current);
            }
        }

        // Sort in alphabet
        Collections.sort(objects, (lhs, rhs) -> {
            return TextUtils.stringCompareIgnoreCase(lhs.getPointerName(), rhs.getPointerName());
        });

        notifyDataSetChanged();
    }
}
