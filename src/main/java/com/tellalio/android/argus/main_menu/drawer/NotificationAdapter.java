/*
 * Fills list rows for notifications: each row shows the sender's avatar, a localized date-time,
 * the alert text (styled through SpannableTags when tags exist), an optional first image, a
 * background that sets entries newer than the database timestamp apart, and a badge whose glyph
 * and colour come from the activity definition matched by type and subtype. getConvertView
 * inflates a row once and caches its child views and a per-row click listener in a ViewHolder
 * stored as the view tag. getView then rebinds every field on each call, so each branch must reset
 * what the other branch sets. A row click opens the notification URL as a deep link, and an avatar
 * click opens the sender's user details.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.NotificationBadge;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {
	private static final String LOG_TAG = "NotificationAdapter";
	private static final int LAYOUT_ID = R.layout.listview_notification_element;
	/**
	 * Supplies the reference timestamp that getView compares against to pick each row's
	 * background.
	 */
	private NotificationDatabase notificationDatabase;
	/**
	 * Used with SUBTYPE_PREFIX to read type and subtype out of the URL's type/subtype part when
	 * the notification carries no type itself.
	 */
	public static final String TYPE_PREFIX = "type=";
	public static final String SUBTYPE_PREFIX = "subtype=";

	public NotificationAdapter(Context context,
			List<Notification> items, NotificationDatabase notificationDatabase) {
		super(context, LAYOUT_ID, items);
		this.notificationDatabase = notificationDatabase;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context is cast to AppCompatActivity, so the adapter must be built with
		// such an activity or this throws ClassCastException.
		convertView = getConvertView(convertView, (AppCompatActivity) getContext());
		Notification notification = getItem(position);

		// A holder is always present, because every row reaching here was inflated and tagged in
		// getConvertView.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Uri avatarLink = API.getUserProfilePictureUrl(notification.getFrom(),
                getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_notification));
		// The avatar URL asks for a picture sized to the notification avatar dimension in pixels.
		PicassoHttps.buildAvatarRequest(avatarLink, holder.avatar);
		// The sender id stored here is read back by goToUserDetailsActivity on click.
		holder.avatar.setTag(notification.getFrom());
		holder.timestamp.setText(SimpleDateFormat.getDateTimeInstance().format(
				new Date(notification.getTimestamp())));
		// getTags() must be non-null here. String.valueOf turns a null alert into the text "null"
		// rather than throwing.
		if (!notification.getTags().isEmpty()) {
			holder.message.setText(SpannableTags.build(
					String.valueOf(notification.getAps().getAlert()),
					notification.getTags(), false));
		} else {
			holder.message.setText(String.valueOf(notification.getAps()
					.getAlert()));
		}

		// The recycled listener is repointed at this row's URL, and a null URL clears it so a
		// click does nothing.
		holder.notificationClickListener.setUrl(notification.getURL());
		if (notification.getImages() != null && !notification.getImages().isEmpty()) {
			String mainImage = notification.getImages().get(0);
			PicassoHttps.getInstance().load(mainImage).fit().centerCrop().into(holder.image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			// Hiding the view is needed so a recycled row does not keep showing an earlier row's
			// image.
			holder.image.setVisibility(View.GONE);
		}
		// The comparison is strict, so a notification with exactly the stored timestamp gets the
		// non-white background.
		if (notification.getTimestamp() > notificationDatabase.getTimestamp()) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(ContextCompat.getColor(
					getContext(), R.color.newsfeed_comment_background));
		}

		// Default is gone as we can not set it here!
		holder.notificationBadge.setText("");
		// Reset on every bind so a recycled row drops its previous badge when no definition is
		// found below.
		holder.notificationBadge.setVisibility(View.GONE);

		String type = notification.getType();
		String subType = notification.getSubtype();
		String typeSubTypeValue = DeepLinkUtils.getTypeSubTypeString(notification.getURL());

		// If the type or subtype can not be extracted from the notification itself try to extract the type from the Url
		if (type == null) {
			// The URL is used only when the type is missing; if a type exists but its subtype is
			// null, the subtype stays null for the lookup.
			if (!TextUtils.isEmpty(typeSubTypeValue)) {
				type = DeepLinkUtils.getPrefixFromPart(TYPE_PREFIX, typeSubTypeValue);
				subType = DeepLinkUtils.getPrefixFromPart(SUBTYPE_PREFIX, typeSubTypeValue);
			} else {
				Log.w(LOG_TAG, "Could not extract type from notification: " + notification);
			}
		}

		// If we now have the type and sub type available we can fetch the activity with the corresponding data and set the icon and the icon color
		// using ActivityDefinitionsProvider
		if (type != null) {
			ActivityDefinition activityDefinition =
					ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);

			if (activityDefinition != null) {
				activityDefinition.getIcon();

				// The definition's icon name is mapped through ArgusIconMap to the glyph text the
				// badge draws.
				holder.notificationBadge.setText(ArgusIconMap.getInstance().get(activityDefinition.getIcon()).toString());
				holder.notificationBadge.setVisibility(View.VISIBLE);
				holder.notificationBadge.setFillColor(activityDefinition.getIconColor());
			} else {
				Log.e(LOG_TAG, "Could not get activity definition for notification: " + notification);
			}
		}

		return convertView;
	}

	private View getConvertView(View convertView, AppCompatActivity actionBarActivity) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation uses the application context with no parent, while the activity is used
			// for the colour and the click listener.
			convertView = LayoutInflater
					.from(ApplicationContextProvider.getApplicationContext())
					.inflate(R.layout.listview_notification_element, null);

			holder = new ViewHolder();
			holder.avatar = convertView.findViewById(R.id.listview_notification_avatar);
			holder.message = convertView.findViewById(R.id.listview_notification_message);
			holder.timestamp = convertView.findViewById(R.id.listview_notification_timestamp);
			holder.notificationBadge = convertView.findViewById(R.id.listview_notification_badge);
			holder.image = convertView.findViewById(R.id.listview_notification_avatar_image);
			holder.timestamp.setTextColor(ContextCompat.getColor(
					actionBarActivity, R.color.black_50_alpha));
			// One listener per inflated row, reused across rebinds; getView only swaps its URL.
			holder.notificationClickListener = new NotificationClickListener(actionBarActivity);

			convertView.setOnClickListener(holder.notificationClickListener);
			holder.avatar.setOnClickListener(goToUserDetailsActivity);

			convertView.setTag(holder);
		}
		return convertView;
	}

	/**
	 * Shared by all avatar views and depends on the sender id that getView puts in each avatar's
	 * tag.
	 */
	private View.OnClickListener goToUserDetailsActivity = view -> {
        String userID = (String) view.getTag();
        UserDetailsActivity.start((AppCompatActivity) getContext(), view, userID);
    };

	/**
	 * Holds the activity weakly so row listeners do not keep it alive. Clicks after it has been
	 * collected, or on a notification without a URL, do nothing.
	 */
	private static class NotificationClickListener implements View.OnClickListener {
		private WeakReference<Activity> weakActivity;
		private Uri uri;

		public NotificationClickListener(Activity activity) {
			weakActivity = new WeakReference<>(activity);
		}

		public void setUrl(String url) {
			// The URL is parsed once per bind, so onClick only has to check for null.
			uri = url == null ? null : Uri.parse(url);
		}

		@Override
		public void onClick(View v) {
            if(uri != null) {
                Activity activity = weakActivity.get();
                if (activity != null) {
                    ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
                }
            }
		}
	}

	/**
	 * Caches child views so rebinding a recycled row needs no findViewById lookups.
	 */
	private static class ViewHolder {
		HexImageView avatar;
		TextView message;
		TextView timestamp;
		NotificationClickListener notificationClickListener;
		NotificationBadge notificationBadge;
		ImageView image;
	}
}
