package com.tellalio.android.argus.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.tellalio.android.argus.utils.Log;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * The main class responsible for prompting the user in a uniform fashion in order
 * to obtain a dangerous permission within the application.
 * <br/>
 * <br/>
 * Use-case:
 * <br/>
 * <blockquote>
 * You are implementing a feature that requires READ_SMS/READ_EXTERNAL_STORAGE/or any other "dangerous"
 * permission
 * <br/>
 * <br/>
 * You prepare and request the permission in several steps:
 * <br/>
 * <blockquote> 0. Write a snippet of text that provides correct context for your feature - what you want to do,
 * and why you would like to use certain permissions.
 * <br/><br/>
 * 1. Optionally create a {@link PermissionRequestBehavior} instance that is used to configure the way the permission request process behaves.
 * <br/><br/>
 * 2. Create a {@link Permission} or {@link Permissions} instance
 * <br/><br/>
 * 3. Request the permission
 * <br/>
 * <br/><code>PermissionsHandler.withContextOf(someView).tryToObtain(permissions, </code>
 * <br/><code>&nbsp;&nbsp;() -> {</code>
 * <br/><code>&nbsp;&nbsp;&nbsp;&nbsp;Toast.makeText(PermissionsActivity.this, R.string.permission_has_been_granted, Toast.LENGTH_SHORT).show();</code>
 * <br/><code>&nbsp;&nbsp;},</code>
 * <br/><code>&nbsp;&nbsp;() -> {</code>
 * <br/><code>&nbsp;&nbsp;&nbsp;&nbsp;Toast.makeText(PermissionsActivity.this, R.string.permission_has_not_been_granted, Toast.LENGTH_SHORT).show();</code>
 * <br/><code>&nbsp;&nbsp;});</code>
 * </blockquote>
 *
 * That's it. No need to override callbacks, etc. You can use utility methods such as {@link #hasPermissionsAlready(Permissions)} to
 * check if you already have everything you need.
 *
 * When the behavior is omitted, the one returned by {@link Permission#behavingAsUsual()} or
 * {@link Permissions#behavingAsUsual()} is used.
 * </blockquote>
 *
 *
 * The class supports several context types (a {@link View}, a {@link Context} or a {@link Fragment})
 * that provide the context used to prompt the user.
 *
 */
public final class PermissionsHandler
{
    private static final String LOG_TAG = PermissionsHandler.class.getSimpleName();

    //! Context that allows to prompt the user and perform other tasks required by the @sa PermissionsHandler
    private Context mContext;

    /**
     * Creates an instance of {@link PermissionsHandler}
     *
     * @param view The permission request and related operations such a displaying alerts to the user happen with this view used as context
     * @return An instance of {@link PermissionsHandler} to be used
     */
    public static PermissionsHandler withContextOf( @NonNull View view )
    {
        return new PermissionsHandler( view );
    }

    /**
     * Creates an instance of {@link PermissionsHandler}
     *
     * @param context The permission request and related operations such a displaying alerts to the user happen with this context
     * @return An instance of {@link PermissionsHandler} to be used
     */
    public static PermissionsHandler withContextOf( @NonNull Context context )
    {
        return new PermissionsHandler( context );
    }

    /**
     * Creates an instance of {@link PermissionsHandler}
     *
     * @param fragment The permission request and related operations such a displaying alerts to the user happen with this fragment used as context
     * @return An instance of {@link PermissionsHandler} to be used
     */
    public static PermissionsHandler withContextOf( @NonNull Fragment fragment )
    {
        return new PermissionsHandler( fragment );
    }

    /**
     * See {@link #tryToObtain(Permission, PermissionRequestBehavior, IfGrantedThen, IfNotGrantedThen)}
     */
    public void tryToObtain( @NonNull Permission permission, @NonNull IfGrantedThen ifGrantedThen, @NonNull IfNotGrantedThen ifNotGrantedThen )
    {
        PermissionRequestBehavior behavior = permission.behavingAsUsual();

        tryToObtain( permission, behavior, ifGrantedThen, ifNotGrantedThen );
    }

    /**
     * Tries to obtain a single permission. Directly executes the granted callback if the permission has already been granted,
     * otherwise prompts the user unless another permission request is still pending.
     *
     * @param permission Permission to be obtained from the system.
     * @param behavior The configuration that tells what action to perform based on user's response when the system presents permission prompt.
     * @param ifGrantedThen Callback executed if the permission has been granted. If the permission has already been granted by the user then it
     *                      is immediately called upon invoking this method.
     * @param ifNotGrantedThen Callback executed if the permission has not been granted after the prompt. What the user sees on the screen
     *                         depends on the behavior parameter.
     */
    public void tryToObtain( @NonNull Permission permission, @NonNull PermissionRequestBehavior behavior, @NonNull IfGrantedThen ifGrantedThen, @NonNull IfNotGrantedThen ifNotGrantedThen )
    {
        // Checked before the argument asserts, so a handler with no context is reported first. The
        // junit.framework.Assert calls below always run and throw AssertionFailedError; they are
        // not disabled the way Java assert statements are.
        assertHasContext();

        Assert.assertNotNull( "permission", permission );
        Assert.assertNotNull( "behavior", behavior );
        Assert.assertNotNull( "ifGranted", ifGrantedThen );
        Assert.assertNotNull( "ifNotGranted", ifNotGrantedThen );

        Log.d( LOG_TAG, String.format( "Requested permission %s", permission.permissionId ) );

        // An already granted permission runs the granted callback synchronously on the calling
        // thread and never reaches Dexter, so this works even while another request is pending.
        if ( hasPermissionAlready( permission ) )
        {
            ifGrantedThen.run();
        }
        else
        {
            // Dexter handles one request at a time. A second request made while one is pending is
            // dropped with an error log, and neither callback ever runs for it.
            if ( Dexter.isRequestOngoing() )
            {
                Log.e( LOG_TAG, String.format( "Permission request for %s ignored, previous permission request is still pending. Possibly an implementation error.", permission.permissionId ) );
            }
            else
            {
                // One listener class serves both the single and the multiple Dexter listener
                // interfaces. It gets the handler's context, the behavior and both callbacks.
                PermissionListener callback = new PermissionRequestOutcomeListener( mContext, behavior, ifGrantedThen, ifNotGrantedThen );

                Dexter.checkPermission( callback, permission.permissionId );
            }
        }
    }

    /**
     * See {@link #tryToObtain(Permissions, PermissionRequestBehavior, IfGrantedThen, IfNotGrantedThen)}
     */
    public void tryToObtain( @NonNull Permissions permissions, @NonNull IfGrantedThen ifGranted, @NonNull IfNotGrantedThen ifNotGranted )
    {
        tryToObtain( permissions, permissions.behavingAsUsual(), ifGranted, ifNotGranted );
    }

    /**
     * See {@link #tryToObtain(Permission, PermissionRequestBehavior, IfGrantedThen, IfNotGrantedThen)}
     */
    public void tryToObtain( @NonNull Permissions permissions, @NonNull PermissionRequestBehavior behavior, @NonNull IfGrantedThen ifGrantedThen, @NonNull IfNotGrantedThen ifNotGrantedThen )
    {
        assertHasContext();

        Assert.assertNotNull( "permissions", permissions );
        Assert.assertNotNull( "behavior", behavior );
        Assert.assertNotNull( "ifGranted", ifGrantedThen );
        Assert.assertNotNull( "ifNotGranted", ifNotGrantedThen );

        // All-or-nothing check: if even one permission is missing, the whole set of identifiers is
        // passed to Dexter.
        if ( hasPermissionsAlready( permissions ) )
        {
            ifGrantedThen.run();
        }
        else
        {
            if ( Dexter.isRequestOngoing() )
            {
                // The ids are collected only to build the log message.
                List<String> permissionIds = new ArrayList<>();

                for ( Permission permission : permissions )
                    permissionIds.add( permission.permissionId );

                Log.e( LOG_TAG, String.format( "Permission request for: [%s] ignored, previous permission request is still pending. Possibly an implementation error.", TextUtils.join( ", ", permissionIds ) ) );
            }
            else
            {
                MultiplePermissionsListener permissionsListener = new PermissionRequestOutcomeListener( mContext, behavior, ifGrantedThen, ifNotGrantedThen );

                Dexter.checkPermissions( permissionsListener, permissions.getIdentifiers() );
            }
        }
    }

    /**
     * Check if you have already been granted particular permission.
     */
    public boolean hasPermissionAlready( @NonNull Permission permission )
    {
        Assert.assertNotNull( "permission", permission );

        // checkCallingOrSelfPermission also counts a permission held by the process of an incoming
        // IPC caller, not just this app.
        return mContext.checkCallingOrSelfPermission( permission.permissionId ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if you have been granted each single permission contained in the permissions parameter.
     */
    public boolean hasPermissionsAlready( @NonNull Permissions permissions )
    {
        Assert.assertNotNull( "permissions", permissions );

        // An empty Permissions returns true, so tryToObtain runs the granted callback straight
        // away without prompting.
        for ( Permission permission : permissions )
            if ( !hasPermissionAlready( permission ) )
                return false;

        return true;
    }

    private PermissionsHandler( @NonNull Fragment fragment )
    {
        Assert.assertNotNull( "fragment", fragment );
        // A fragment's getContext() is null while it is not attached to a host, and this assertion
        // fails in that case.
        Assert.assertNotNull( String.format( "Fragment %s has no context", fragment ), fragment.getContext() );

        initialize( fragment.getContext() );
    }

    private PermissionsHandler( @NonNull Context context )
    {
        Assert.assertNotNull( "context", context );

        initialize( context );
    }

    private PermissionsHandler( @NonNull View view )
    {
        Assert.assertNotNull( "view", view );
        Assert.assertNotNull( String.format( "View %s has no context", view ), view.getContext() );

        // View.isAttachedToWindow() exists only from KitKat (API 19). Below that, the attachment
        // check is skipped and a detached view is accepted.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            Assert.assertTrue( String.format( "View %s is not attached to the window", view ), view.isAttachedToWindow() );

        initialize( view.getContext() );
    }

    private void initialize( @NonNull Context context )
    {
        mContext               = context;
    }

    private void assertHasContext()
    {
        if ( mContext == null )
            throw new RuntimeException( "tryToObtain called without setting context by withContextOf - implementation error!" );
    }

}
