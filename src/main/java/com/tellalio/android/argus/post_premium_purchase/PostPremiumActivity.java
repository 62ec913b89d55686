/*
 * Plays a staged celebration sequence after a premium purchase and leads on to the screen that
 * unlocks features. In onCreate a bouncing slide-in of one image runs first, and only when it ends
 * is the presenter built and started. After that, the contract's View methods loadAvater and
 * loadAnimation take a UserProfile: one loads the avatar, the other picks between two animation
 * chains depending on whether the profile yields a picture URI. Each chain passes through
 * handleInnerAnimation and then showGlowAnimation, linked by animation end listeners and Handler
 * delays on the thread that created them. Tapping the unlock view opens UnlockPremiumActivity and
 * closes this one.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PostPremiumActivity extends BaseCommonActivity implements PostPremiumContract.View {

    @BindView(R.id.crownIcon) protected CenteredCustomFontView crownIcon;
    @BindView(R.id.premiumText) protected TextView premiumText;

    /**
     * The crown, glow and rays views in this group are used when the profile yields a picture URI.
     */
    @BindView(R.id.crownIcon1) protected CenteredCustomFontView crownIcon1;
    @BindView(R.id.crownView) protected LinearLayout crownView;
    @BindView(R.id.crownView1) protected LinearLayout crownView1;
    @BindView(R.id.glow1) protected ImageView glow1;
    @BindView(R.id.glow2) protected ImageView glow2;
    @BindView(R.id.glow3) protected ImageView glow3;
    @BindView(R.id.raysView) protected ImageView raysView;
    @BindView(R.id.rayspParticlesView) protected ImageView rayspParticlesView;

    /**
     * The badge group is the fallback set, used by loadAnimation when the profile yields no
     * picture URI.
     */
    @BindView(R.id.badgeView) protected RelativeLayout badgeView;
    @BindView(R.id.profileView) protected RelativeLayout profileView;
    @BindView(R.id.badgeglow1) protected ImageView badgeglow1;
    @BindView(R.id.badgeglow2) protected ImageView badgeglow2;
    @BindView(R.id.badgeglow3) protected ImageView badgeglow3;
    @BindView(R.id.badgeraysView) protected ImageView badgeraysView;
    @BindView(R.id.badgerayspParticlesView) protected ImageView badgerayspParticlesView;
    @BindView(R.id.imageView) protected ImageView mImageView;
    @BindView(R.id.unlockFeature) protected RelativeLayout unlockedFeature;

    @BindView(R.id.image_view_user_details_avatar) protected ImageView userAvatarImageView;

    /**
     * Stays null until the slide-in animation ends, which is why onDestroy checks it before use.
     */
    private PostPremiumContract.Presenter presenter;
    /**
     * Picasso keeps only a weak reference to a Target, so holding it in a field stops it from
     * being collected before the avatar arrives.
     */
    private Target mUserAvatarImageViewTarget;
    private FBLogEventsHelper mFBLogEventsHelper;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_premium);
        // Binding has to follow setContentView, because the @BindView fields are looked up in that
        // layout.
        ButterKnife.bind(this);

        mFBLogEventsHelper = new FBLogEventsHelper(this);
        mFBLogEventsHelper.logEvent( "AA_Post_Premium_Open" );

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slidein);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 30);
        anim.setInterpolator(interpolator);

        mImageView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The presenter is only created once the slide-in animation has finished
                presenter = new PostPremiumPresenter(PostPremiumActivity.this, PostPremiumActivity.this);
                presenter.onCreate();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });


        // Both crown icons show the same glyph, taken from the icon map under the key "premium".
        crownIcon.setText(ArgusIconMap.getInstance().get("premium"));
        crownIcon1.setText(ArgusIconMap.getInstance().get("premium"));

        mUserAvatarImageViewTarget = new ImageViewTarget( userAvatarImageView, false, false );

        Globals.changeDrawableBackground(crownView, this, R.color.orange);
        Globals.changeDrawableBackground(crownView1, this, R.color.orange);

        // Finishing after the start takes this screen off the back stack, so the celebration does
        // not replay on return.
        unlockedFeature.setOnClickListener(view -> {
            UnlockPremiumActivity.start(this);
            finish();
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The presenter is missing if the activity is destroyed before the slide-in ends.
        if ( presenter != null )
        {
            presenter.onDestroy();
        }
    }

    /**
     * Gets a usable pixel width even before layout has run. The order is: the measured width, then
     * a positive layout width, then a measure bounded by the screen, then the full screen width.
     * Example: unmeasured (0) with layout width 120 gives 120. With MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) it measures instead, and if that still gives 0 on a 1080-pixel-wide
     * screen, the result is 1080.
     */
    private int extractViewWidth( View view )
    {
        int viewWidth = view.getMeasuredWidth();

        if ( viewWidth < 1 )
        {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            if ( layoutParams.width > 0 )
            {
                viewWidth = layoutParams.width;

            } else {
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();

                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;

                // AT_MOST lets the view choose its own size within the screen bounds without being
                // forced to fill them.
                view.measure(View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(heightPixels, View.MeasureSpec.AT_MOST));
                viewWidth = view.getMeasuredWidth();

                if ( viewWidth < 1 ) viewWidth = widthPixels;
            }
        }
        return viewWidth;
    }

    @Override
    public void loadAvater( UserProfile userProfile )
    {

        // The width is passed to getPictureUri; when it returns null, no load is started and the
        // view keeps what it has.
        int avatarViewWidth = extractViewWidth( userAvatarImageView );
        Uri pictureUri      = userProfile.getPictureUri( avatarViewWidth );

            if ( pictureUri != null )
            {
                // HIGH priority moves this request ahead of queued lower-priority Picasso loads.
                PicassoHttps.getInstance()
                        .load(pictureUri)
                        .priority(Picasso.Priority.HIGH)
                        .into(mUserAvatarImageViewTarget);
            }
    }

        /**
         * A null profile does nothing. With a picture URI, the profile view bounces in, and only
         * when it ends does the crown fade in and the rays, particles and glow chain start.
         * Without one, the badge chain starts at once, alongside the crown bounce.
         */
        @Override
        public void loadAnimation(UserProfile userProfile)
    {
            if(userProfile!=null) {
                int avatarViewWidth = extractViewWidth(userAvatarImageView);
                Uri pictureUri = userProfile.getPictureUri(avatarViewWidth);

                if (pictureUri != null) {
                    Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 25);
                    hyperspaceJump.setInterpolator(interpolator);

                    // setAnimation followed by making the view visible defers the start until the
                    // view is next drawn, unlike startAnimation.
                    profileView.setAnimation(hyperspaceJump);
                    profileView.setVisibility(View.VISIBLE);
                    hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeIn1 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
                            crownView.setAnimation(fadeIn1);
                            crownView.setVisibility(View.VISIBLE);
                            handleInnerAnimation(raysView, rayspParticlesView, glow1, glow2, glow3);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {

                    Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 25);
                    hyperspaceJump.setInterpolator(interpolator);
                    crownView1.startAnimation(hyperspaceJump);
                    crownView1.setVisibility(View.VISIBLE);
                    badgeView.setVisibility(View.VISIBLE);
                    // Unlike the picture branch, this call does not wait for the bounce to end, so
                    // both run at the same time.
                    handleInnerAnimation(badgeraysView, badgerayspParticlesView, badgeglow1, badgeglow2, badgeglow3);
                }
            }
        }


    /**
     * Runs the rays step on whichever five views it is given; the badge names are parameter names
     * only. Timeline from the call: a 500 ms wait, then a 400 ms rays fade-in ending at 900 ms.
     * Next the rays fade out over 1000 ms while the particles fade in over 500 ms, and
     * showGlowAnimation begins at about 1400 ms.
     */
    private void handleInnerAnimation(ImageView badgeraysView, ImageView badgerayspParticlesView, ImageView badgeglow1 , ImageView badgeglow2, ImageView badgeglow3)
    {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // This loads the fadeout resource and stretches it to 1000 ms. The
                            // view is set INVISIBLE in the same step, so the rays end hidden once
                            // the fade finishes.
                            Animation fadeIn = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadeout);
                            fadeIn.setDuration(1000);
                            badgeraysView.setAnimation(fadeIn);
                            badgeraysView.setVisibility(View.INVISIBLE);
                            badgerayspParticlesView.setVisibility(View.VISIBLE);

                            Animation raysPartical = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
                            raysPartical.setDuration(500);
                            badgerayspParticlesView.setAnimation(raysPartical);
                            raysPartical.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    showGlowAnimation(badgerayspParticlesView, badgeglow1, badgeglow2, badgeglow3);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The duration is set before the view is made visible and drawn, so the 400 ms
                    // applies to this run.
                    fadeIn.setDuration(400);
                    badgeraysView.setAnimation(fadeIn);
                    badgeraysView.setVisibility(View.VISIBLE);

                }, 500);

    }

    /**
     * Starts the final stage. The particles begin rotating forever after 500 ms. The premium text
     * fades in at once. The first glow and the unlock view come next, and the second and third
     * glows both appear at 400 ms, each fading in over 800 ms.
     */
    private void showGlowAnimation(ImageView rayspParticlesView,ImageView badgeglow1, ImageView badgeglow2, ImageView badgeglow3) {

        Handler handler1 = new Handler();
        handler1.postDelayed(() -> {
            Animation animRotate = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.rotate);
            // With INFINITE repeats, the rotation never ends on its own and keeps going for as
            // long as the view shows it.
            animRotate.setRepeatCount(Animation.INFINITE);
            rayspParticlesView.startAnimation(animRotate);
        }, 500);

        Animation fadeAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
        premiumText.startAnimation(fadeAnim);
        premiumText.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        // A zero delay still posts to the message queue, so this runs after showGlowAnimation
        // returns, not inline.
        handler.postDelayed(() -> {
            badgeglow1.setVisibility(View.VISIBLE);
            Animation fadeAnim1 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            fadeAnim1.setDuration(800);
            Animation animbottomUp = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.bottom_up);
            // The view that opens UnlockPremiumActivity slides up together with the first glow.
            unlockedFeature.startAnimation(animbottomUp);
            unlockedFeature.setVisibility(View.VISIBLE);
            badgeglow1.setAnimation(fadeAnim1);
        }, 0);

        Handler handler2 = new Handler();
        handler2.postDelayed(() -> {
            badgeglow2.setVisibility(View.VISIBLE);
            Animation fadeAnim11 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            fadeAnim11.setDuration(800);
            badgeglow2.setAnimation(fadeAnim11);
        }, 400);

        // This uses the same 400 ms delay as the second glow, so the two fade in together rather
        // than one after the other.
        Handler handler3 = new Handler();
        handler3.postDelayed(() -> {
            badgeglow3.setVisibility(View.VISIBLE);
            Animation fadeAnim12 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            fadeAnim12.setDuration(800);
            badgeglow3.setAnimation(fadeAnim12);
        }, 400);
    }
}
