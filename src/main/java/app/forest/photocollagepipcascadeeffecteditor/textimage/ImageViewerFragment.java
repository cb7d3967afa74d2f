/*
 * Shows the images listed by ImageFileScanner one per page in a full-screen ViewPager, with a
 * "page / count" label, previous and next arrows hidden at the two ends, and buttons to share,
 * delete or go back to HomeFragment. onCreateView loads the path list, builds the adapter and
 * wires every listener. The swipe listener, the arrow listeners and the delete dialog all rewrite
 * the same label and arrow visibility. currentPosition, set by onPageSelected, is what share and
 * delete read to find the current file. The class also implements the PageTransformer contract
 * with a shrink-and-fade effect.
 */
package app.forest.photocollagepipcascadeeffecteditor.textimage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.forest.photocollagepipcascadeeffecteditor.R;
import app.forest.photocollagepipcascadeeffecteditor.adapter.FullscreenPagerAdapter;
import app.forest.photocollagepipcascadeeffecteditor.h.ImageFileScanner;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class ImageViewerFragment extends Fragment implements ViewPager.PageTransformer {
    /**
     * Scanner that supplies the path list, both in onCreateView and again after each successful
     * delete.
     */
    ImageFileScanner imageFileLoader;
    /**
     * Zero-based index of the selected page; it starts at 0, onPageSelected and the delete handler
     * write it, and getCurrentImagePath reads it for share and delete.
     */
    int currentPosition;
    ImageView nextButton;
    ImageView shareButton;
    ImageView previousButton;
    /**
     * Index the pager opens on in onCreateView; it is 0 unless set before the view is created.
     */
    int startPosition = 0;
    private ViewPager viewPager;
    private FullscreenPagerAdapter pagerAdapter;
    /**
     * Replaced by a fresh scan after a delete rather than edited in place, and the adapter is
     * rebuilt on the new list.
     */
    private ArrayList<String> imagePaths = new ArrayList();
    /**
     * Message built by the delete handler and shown after the dialog's YES action runs.
     */
    Snackbar snackbar = null;
    int currentPage;
    PageChangeListener pageChangeListener;
    /**
     * Count taken once in onCreateView; the listeners read imagePaths.size() instead.
     */
    int imageCount;

    public ImageViewerFragment() {
    }

    /**
     * Returns the result of File.delete, so false when the file is missing or cannot be removed. A
     * null path makes the File constructor throw NullPointerException, which is caught, so the
     * result is false.
     */
    public Boolean deleteFile(String path) {
        Boolean deleted = false;

        try {
            deleted = (new File(path)).delete();
        } catch (Exception e) {
            ;
        }

        return deleted;
    }

    // Returns the path at the current pager position, or null when it is out of range.
    public String getCurrentImagePath(ArrayList<String> paths) {
        int index = 0;
        String path;

        // Walks index from 0 to size - 1 and returns the element once index equals
        // currentPosition. Example: size 3 and currentPosition 2 returns paths.get(2);
        // currentPosition 5 lets index reach 3 and ends with null; an empty list gives null at
        // once.
        while (true) {
            search:
            {
                if (index <= paths.size() - 1) {
                    path = null;

                    try {
                        if (this.currentPosition != index) {
                            // Leaves the labelled block only, so control falls through to ++index
                            // and the next comparison.
                            break search;
                        }

                        path = (String) paths.get(this.currentPosition);
                    } catch (Exception e) {
                        ;
                    }

                    return path;
                }

                path = null;
                break;
            }
            ++index;
        }

        return path;
    }

    /**
     * Requests finalization and collection from the runtime; both are hints, so memory is not
     * certain to be freed.
     */
    public void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Sends the file as an image/jpeg stream through a FileProvider content URI, granting read
     * access to the receiver. A non-null packageName targets that app directly, and null opens a
     * chooser. Only ActivityNotFoundException is caught; anything getUriForFile throws propagates.
     */
    public void shareImage(Context context, String imagePath, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            // The authority is the app's package name plus ".provider", and FileProvider needs a
            // provider registered under exactly that authority.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(imagePath));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.putExtra("android.intent.extra.TEXT", context.getString(R.string.app_name));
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

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        if (position < -1.0F) {
            page.setAlpha(0.0F);
        } else if (position <= 1.0F) {
            float scale = Math.max(0.85F, 1.0F - Math.abs(position));
            float verticalMargin = (float) height * (1.0F - scale) / 2.0F;
            float horizontalMargin = (float) width * (1.0F - scale) / 2.0F;
            // Shifts the shrunken page back toward the centre, in opposite directions on the two
            // sides. Example: width 1000, height 2000 and scale 0.9 give margins 50 and 100, so
            // the shift is 50 - 50 = 0.
            if (position < 0.0F) {
                page.setTranslationX(horizontalMargin - verticalMargin / 2.0F);
            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2.0F);
            }

            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha((scale - 0.85F) / (1.0F - 0.85F) * 0.5F + 0.5F);
        } else {
            page.setAlpha(0.0F);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe listener is registered before the adapter is set, so later page changes reach
        // it.
        View view = inflater.inflate(R.layout.full_screen_image, container, false);
        this.pageCounter = (TextView) view.findViewById(R.id.textViewPagerCount);
        this.nextButton = (ImageView) view.findViewById(R.id.next_navigation);
        this.previousButton = (ImageView) view.findViewById(R.id.previous_nevigation);
        this.viewPager = (ViewPager) view.findViewById(R.id.pager);
        this.imageFileLoader = new ImageFileScanner(this.getActivity());
        this.pageChangeListener = new ImageViewerFragment.PageChangeListener();
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.imagePaths = this.imageFileLoader.listImagePaths();
        this.pagerAdapter = new FullscreenPagerAdapter(this.getActivity(), this.imagePaths);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.startPosition);
        this.imageCount = this.imagePaths.size();
        // One-based here, so the first page reads "1 / n". With one image both arrows end up
        // hidden.
        this.currentPage = this.viewPager.getCurrentItem() + 1;
        this.pageCounter.setText(String.valueOf(this.currentPage) + " / " + String.valueOf(this.imageCount));
        if (this.currentPage == 1) {
            this.previousButton.setVisibility(View.INVISIBLE);
        } else {
            this.previousButton.setVisibility(View.VISIBLE);
        }

        if (this.currentPage == this.imageCount) {
            this.nextButton.setVisibility(View.INVISIBLE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
        }

        System.gc();
        ImageView backButton = (ImageView) view.findViewById(R.id.imgPagerBack);
        this.shareButton = (ImageView) view.findViewById(R.id.imgPagerShare);
        ImageView deleteButton = (ImageView) view.findViewById(R.id.imgPagerDelete);
        // Each of the three top-bar buttons gets its own inner listener; they share only the
        // fragment's fields.
        backButton.setOnClickListener(new ImageViewerFragment.BackClickListener());
        this.shareButton.setOnClickListener(new ImageViewerFragment.ShareClickListener());
        deleteButton.setOnClickListener(new ImageViewerFragment.DeleteClickListener());
        this.collectGarbage();
        this.previousButton.setOnClickListener(new ImageViewerFragment.PreviousClickListener());
        this.nextButton.setOnClickListener(new ImageViewerFragment.NextClickListener());
        return view;
    }

    @Override
    public void onResume() {
        // The view must be focusable and hold focus to receive key events such as Back, and the
        // key listener is installed again on every resume.
        super.onResume();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new ImageViewerFragment.BackKeyListener());
    }

    // The "page / count" label of this fragment's view
    public TextView pageCounter;

    /**
     * Turns the hardware Back key into the same fade-in replacement with HomeFragment that the
     * on-screen back button performs.
     */
    class BackKeyListener implements View.OnKeyListener {
        BackKeyListener() {
        }

        @Override
        @SuppressLint("ResourceType")
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Reacting only on the up event makes one press run one transaction, not two.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                Fragment fragment = new HomeFragment();
                FragmentTransaction transaction = ImageViewerFragment.this.getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.container, fragment, fragment.toString());
                // Lets the commit go through even after the activity has saved its state, instead
                // of throwing, at the cost of that change not being saved.
                transaction.commitAllowingStateLoss();
                // Consuming the event stops the Back press from also reaching the activity's
                // default handling.
                return true;
            } else {
                return false;
            }
        }
    }

    class PreviousClickListener implements View.OnClickListener {
        PreviousClickListener() {
        }

        @Override
        public void onClick(View view) {
            // In this listener and NextClickListener, currentPage holds the zero-based pager
            // index. onCreateView and the delete handler store it one-based, and a swipe leaves it
            // as it was, so the guards read the pager itself.
            if (ImageViewerFragment.this.viewPager.getCurrentItem() != 0) {
                // setCurrentItem changes the pager's index immediately even while it animates, so
                // the read just below already sees the new page. onPageSelected also runs and
                // writes the same label.
                ImageViewerFragment.this.viewPager.setCurrentItem(ImageViewerFragment.this.viewPager.getCurrentItem() - 1, true);
            }

            ImageViewerFragment.this.currentPage = ImageViewerFragment.this.viewPager.getCurrentItem();
            ImageViewerFragment.this.pageCounter.setText(String.valueOf(ImageViewerFragment.this.currentPage + 1) + " / " + ImageViewerFragment.this.imagePaths.size());
            if (ImageViewerFragment.this.currentPage + 1 == 1) {
                ImageViewerFragment.this.previousButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.previousButton.setVisibility(View.VISIBLE);
            }

            // The next arrow hides on the last index. Example: with four images, pressing next at
            // index 2 moves to index 3, shows "4 / 4" and hides the arrow.
            if (ImageViewerFragment.this.currentPage == ImageViewerFragment.this.imagePaths.size() - 1) {
                ImageViewerFragment.this.nextButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.nextButton.setVisibility(View.VISIBLE);
            }

        }
    }

    class NextClickListener implements View.OnClickListener {
        NextClickListener() {
        }

        @Override
        public void onClick(View view) {
            // On the last index the pager is left alone, but the label and arrows are still
            // refreshed.
            if (ImageViewerFragment.this.viewPager.getCurrentItem() != ImageViewerFragment.this.imagePaths.size() - 1) {
                ImageViewerFragment.this.viewPager.setCurrentItem(ImageViewerFragment.this.viewPager.getCurrentItem() + 1, true);
            }

            ImageViewerFragment.this.currentPage = ImageViewerFragment.this.viewPager.getCurrentItem();
            ImageViewerFragment.this.pageCounter.setText(String.valueOf(ImageViewerFragment.this.currentPage + 1) + " / " + ImageViewerFragment.this.imagePaths.size());
            if (ImageViewerFragment.this.currentPage + 1 == 1) {
                ImageViewerFragment.this.previousButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.previousButton.setVisibility(View.VISIBLE);
            }

            if (ImageViewerFragment.this.currentPage == ImageViewerFragment.this.imagePaths.size() - 1) {
                ImageViewerFragment.this.nextButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.nextButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The single place where swipes and arrow moves update currentPosition, which share and delete
     * depend on.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int lastPosition;

        private PageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so it is shown plus one.
            ImageViewerFragment.this.pageCounter.setText(String.valueOf(position + 1) + " / " + String.valueOf(ImageViewerFragment.this.imagePaths.size()));
            ImageViewerFragment.this.currentPosition = position;
            if (position + 1 == 1) {
                ImageViewerFragment.this.previousButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.previousButton.setVisibility(View.VISIBLE);
            }

            if (position == ImageViewerFragment.this.imagePaths.size() - 1) {
                ImageViewerFragment.this.nextButton.setVisibility(View.INVISIBLE);
            } else {
                ImageViewerFragment.this.nextButton.setVisibility(View.VISIBLE);
            }

            this.lastPosition = position;
            this.lastPosition = position;
        }
    }

    /**
     * Asks for confirmation before deleting the file at currentPosition; only the YES action
     * changes anything.
     */
    class DeleteClickListener implements View.OnClickListener {
        DeleteClickListener() {
        }

        @Override
        public void onClick(final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerFragment.this.getActivity(), R.style.MyDialogTheme);
            builder.setTitle("Alert");
            builder.setMessage("Are you sure want to delete Image");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("ResourceType")
                public void onClick(DialogInterface dialog, int which) {
                    // A null path from getCurrentImagePath makes deleteFile return false, which
                    // leads to the failure message.
                    if (ImageViewerFragment.this.deleteFile(ImageViewerFragment.this.getCurrentImagePath(ImageViewerFragment.this.imagePaths)).booleanValue()) {
                        try {
                            if (ImageViewerFragment.this.pagerAdapter != null) {
                                // A fresh scan makes the list match storage, and a new adapter is
                                // needed because the list object changes.
                                ImageViewerFragment.this.imagePaths = ImageViewerFragment.this.imageFileLoader.listImagePaths();
                                ImageViewerFragment.this.pagerAdapter = new FullscreenPagerAdapter(ImageViewerFragment.this.getActivity(), ImageViewerFragment.this.imagePaths);
                                ImageViewerFragment.this.viewPager.setAdapter(ImageViewerFragment.this.pagerAdapter);
                                // The picture after the deleted one now stands at its index; when
                                // the deleted one was the last, the one before it is shown.
                                if (ImageViewerFragment.this.currentPosition < ImageViewerFragment.this.imagePaths.size()) {
                                    ImageViewerFragment.this.viewPager.setCurrentItem(ImageViewerFragment.this.currentPosition, true);
                                } else {
                                    // Example: with five images and the fifth (index 4) deleted,
                                    // the new list holds four, so currentPosition drops to 3 and
                                    // "4 / 4" is shown.
                                    ImageViewerFragment.this.viewPager.setCurrentItem(--ImageViewerFragment.this.currentPosition, true);
                                }
                            }
                        } catch (Exception e) {
                            ;
                        }

                        // Reads the pager's index after the adapter swap and stores it one-based
                        // for the label.
                        ImageViewerFragment.this.currentPage = ImageViewerFragment.this.viewPager.getCurrentItem() + 1;
                        ImageViewerFragment.this.pageCounter.setText(String.valueOf(ImageViewerFragment.this.currentPage) + " / " + String.valueOf(ImageViewerFragment.this.imagePaths.size()));
                        try {
                            // Once the last image is gone there is nothing to page through, so the
                            // view returns to HomeFragment and no message is built in that branch.
                            if (ImageViewerFragment.this.imagePaths.size() == 0) {
                                Fragment fragment = new HomeFragment();
                                FragmentTransaction transaction = ImageViewerFragment.this.getFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                transaction.replace(R.id.container, fragment, fragment.toString());
                                transaction.commitAllowingStateLoss();
                            } else {
                                // Anchored on the tapped delete button's view; Snackbar finds a
                                // suitable parent from it.
                                ImageViewerFragment.this.snackbar = Snackbar.make(view, "Image Delete Successfully ", Snackbar.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            ;
                        }
                    } else {
                        ImageViewerFragment.this.snackbar = Snackbar.make(view, "Image not delete ", Snackbar.LENGTH_LONG);
                    }

                    if (ImageViewerFragment.this.snackbar != null) {
                        ImageViewerFragment.this.snackbar.show();
                    }

                }
            });
            // NO only closes the dialog; no file or field changes.
            builder.setNegativeButton("NO", new ImageViewerFragment.DeleteClickListener.CancelClickListener());
            builder.create().show();
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            CancelClickListener() {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shares the current image through the chooser, because the package name passed is null.
     */
    class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {
        }

        @Override
        public void onClick(View view) {
            String path = ImageViewerFragment.this.getCurrentImagePath(ImageViewerFragment.this.imagePaths);
            // No picture stands at the position (none saved yet), so there is nothing to send.
            if (path != null) {
                ImageViewerFragment.this.shareImage(ImageViewerFragment.this.getActivity(), path, (String) null);
            }
        }
    }

    /**
     * Performs the same fade-in replacement with HomeFragment as the Back key listener.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        @SuppressLint("ResourceType")
        public void onClick(View view) {
            Fragment fragment = new HomeFragment();
            FragmentTransaction transaction = ImageViewerFragment.this.getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.container, fragment, fragment.toString());
            transaction.commitAllowingStateLoss();
        }
    }
}
