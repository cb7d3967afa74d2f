/*
 * Shows a finished picture with buttons that send the saved file either to one specific app or
 * through the system chooser. Each app button first checks by package name that the app is
 * installed, showing a Snackbar otherwise, and then calls shareToApp, which wraps filePath in a
 * FileProvider content URI. The picture comes from the constructor or, after recreation, is
 * decoded again from the path kept in the arguments. That path therefore has to name a readable
 * image file both for display and for sharing. Each view loads an interstitial ad, shown before
 * two of the share actions when it is ready; back replaces the screen with HomeFragment.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.forest.photocollagepipcascadeeffecteditor.AdUnitIds;
import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.pip.TouchImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

@SuppressLint({"WrongConstant", "ValidFragment"})
public class ShareFragment extends Fragment {

    TouchImageView imageView;
    // Set by the constructor, or decoded from filePath in onCreate after recreation.
    Bitmap bitmap;
    // Saved picture on disk; every share sends this file, not the bitmap.
    String filePath;
    // Each onCreateView loads a new one.
    InterstitialAd interstitialAd;

    // The framework recreates the screen through this constructor (rotation, process restore);
    // onCreate then reads the saved picture back from the path kept in the arguments.
    public ShareFragment() {
    }

    @SuppressLint("ValidFragment")
    public ShareFragment(final Bitmap bitmap, String filePath) {
        this.bitmap = bitmap;
        this.filePath = filePath;
        // Arguments survive recreation while fields don't, which is what lets onCreate reload the
        // picture.
        Bundle arguments = new Bundle();
        arguments.putString("filePath", filePath);
        setArguments(arguments);
    }

    // getPackageInfo throws NameNotFoundException for a package that isn't installed; the flag
    // only affects what the returned info contains.
    private boolean isAppInstalled(String packageName) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }


    // Builds an ACTION_SEND intent for a JPEG, with the app name as text. With a package name it
    // targets that app directly; with null it opens a chooser titled by share_using.
    // ActivityNotFoundException is printed, and other exceptions propagate to the click handler.
    public void shareToApp(Context context, String filepath, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The authority is the app's package name plus ".provider" and must match the provider
            // declared for the app. getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.
                    getApplicationContext().getPackageName() + ".provider", new File(filepath));
            // setFlags replaces all flags; the read grant lets the receiving app open the content
            // URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name));
            if (packageName != null) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    void setupImageView(View rootView) {
        imageView = (TouchImageView) rootView.findViewById(R.id.imageViewShareFB);
        imageView.setImageBitmap(bitmap);
    }

    void setupFacebookButton(View rootView) {
        final ImageView facebook = (ImageView) rootView.findViewById(R.id.shareFbFB);
        facebook.setOnClickListener(new FacebookClickListener());
        // Swaps in the pressed icon on down and restores it on up. Returning false lets the click
        // listener still fire.
        facebook.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        facebook.setImageResource(R.mipmap.facebook1);
                        break;
                    case MotionEvent.ACTION_UP:
                        facebook.setImageResource(R.mipmap.facebook);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void setupGooglePlusButton(View rootView) {
        final ImageView google = (ImageView) rootView.findViewById(R.id.shareGooglePlus);
        google.setOnClickListener(new GooglePlusClickListener());
        // Same pressed-icon swap as the other buttons.
        google.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        google.setImageResource(R.mipmap.gplus1);
                        break;
                    case MotionEvent.ACTION_UP:
                        google.setImageResource(R.mipmap.gplus);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void setupWhatsAppButton(View rootView) {
        final ImageView whatsup = (ImageView) rootView.findViewById(R.id.shareWhatsAppFB);
        whatsup.setOnClickListener(new WhatsAppClickListener());
        // Same pressed-icon swap as the other buttons.
        whatsup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        whatsup.setImageResource(R.mipmap.whatup1);
                        break;
                    case MotionEvent.ACTION_UP:
                        whatsup.setImageResource(R.mipmap.whatup);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void setupTwitterButton(View rootView) {
        final ImageView twitter = (ImageView) rootView.findViewById(R.id.shareTwitterFB);
        twitter.setOnClickListener(new TwitterClickListener());
        // Same pressed-icon swap as the other buttons.
        twitter.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        twitter.setImageResource(R.mipmap.twitter1);
                        break;
                    case MotionEvent.ACTION_UP:
                        twitter.setImageResource(R.mipmap.twitter);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void setupInstagramButton(View rootView) {
        final ImageView instagram = (ImageView) rootView.findViewById(R.id.shareInsagramFB);
        instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If the app is missing, a Snackbar says so and nothing is shared.
                if (isAppInstalled("com.instagram.android"))
                    shareToApp(getActivity(), filePath, "com.instagram.android");
                else Snackbar.make(view, "Instagram app not installed", Snackbar.LENGTH_SHORT).show();
            }
        });
        // Same pressed-icon swap as the other buttons.
        instagram.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        instagram.setImageResource(R.mipmap.instagram1);
                        break;
                    case MotionEvent.ACTION_UP:
                        instagram.setImageResource(R.mipmap.instagram);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bitmap is null only after recreation through the empty constructor. decodeFile returns
        // null for a missing or undecodable file, and the image view then shows nothing.
        if (bitmap == null) {
            filePath = getArguments().getString("filePath");
            bitmap = BitmapFactory.decodeFile(filePath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_fb, container, false);

        setupImageView(rootView);
        setupFacebookButton(rootView);
        setupWhatsAppButton(rootView);
        setupInstagramButton(rootView);
        setupTwitterButton(rootView);
        setupGooglePlusButton(rootView);

        // A new ad is requested for each view. isLoaded() is checked at click time, so a share
        // tapped before loading ends proceeds without an ad.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.middleAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        LinearLayout linearLayoutButtons = (LinearLayout) rootView.findViewById(R.id.bottonfb);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Fixes the button bar to full screen width and a third of the height; a 1920-pixel-tall
        // display gives 640 pixels.
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        ViewGroup.LayoutParams layoutParams = linearLayoutButtons.getLayoutParams();
        layoutParams.height = height / 3;
        layoutParams.width = width;
        linearLayoutButtons.setLayoutParams(layoutParams);

        // The generic share button uses the chooser and needs no install check.
        final ImageView other = (ImageView) rootView.findViewById(R.id.shareOtherFB);
        other.setOnClickListener(new OtherShareClickListener());
        other.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        other.setImageResource(R.mipmap.share1);
                        break;
                    case MotionEvent.ACTION_UP:
                        other.setImageResource(R.mipmap.share);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus lets the root view receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("ResourceType")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the back key's release, replaces the container with a new HomeFragment using
                // a fade. commitAllowingStateLoss avoids the exception a normal commit throws
                // after the activity has saved its state. Returning true keeps the activity from
                // also going back.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment photoFragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out);
                    transaction.replace(R.id.container, photoFragment, photoFragment
                            .toString());
                    transaction.commitAllowingStateLoss();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    class FacebookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // If the app is missing, a Snackbar says so and nothing is shared.
            if (isAppInstalled("com.facebook.katana"))
                shareToApp(getActivity(), filePath, "com.facebook.katana");
            else Snackbar.make(view, "Facebook app not installed", Snackbar.LENGTH_SHORT).show();
        }
    }

    class GooglePlusClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // If the app is missing, a Snackbar says so and nothing is shared.
            if (isAppInstalled("com.google.android.apps.plus"))
                shareToApp(getActivity(), filePath,
                        "com.google.android.apps.plus");
            else
                Snackbar.make(view, "Google plus app not installed", Snackbar.LENGTH_SHORT).show();
        }
    }

    class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isAppInstalled("com.whatsapp")) {
                // show() doesn't block, so the share intent starts right after the ad is shown,
                // without waiting for it to close.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                shareToApp(getActivity(), filePath, "com.whatsapp");
            } else Snackbar.make(view, "Whats app not installed", Snackbar.LENGTH_SHORT).show();
        }
    }

    class TwitterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // If the app is missing, a Snackbar says so and nothing is shared.
            if (isAppInstalled("com.twitter.android"))
                shareToApp(getActivity(), filePath, "com.twitter.android");
            else Snackbar.make(view, "Twitter app not installed", Snackbar.LENGTH_SHORT).show();
        }
    }

    class OtherShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Like the single-app share above, the ad is optional, and the chooser starts whether
            // or not it was shown.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            shareToApp(getActivity(), filePath, null);
        }
    }

}
