/*
 * Builds an action-sheet dialog anchored to the bottom of the screen. Rows are added one at a
 * time, and each tap is reported to a single listener. The constructor creates the inner
 * DialogContent, which creates the Dialog, inflates the container layout and sets up the window,
 * so each fluent setter can forward straight to it. addMenuItem records a MenuItem, inflates an
 * MXDialogItemView for it, appends the view to the root LinearLayout and stores the item as the
 * view's tag. A tap reads that tag back and passes the item to the MenuClickListener, whose return
 * value decides whether the dialog closes.
 */
package com.nornedex.infomation.activity.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;

import java.util.ArrayList;

public class ActionSheetDialog {

    /**
     * Every MenuItem added so far, in insertion order. The first addMenuItem call creates the
     * list, so it stays null for a sheet with no rows.
     */
    private ArrayList<MenuItem> items;
    private Context context;
    /**
     * Reaches the layout only through setBackground, which treats the value as a drawable resource
     * id.
     */
    private int background = 0xffffffff;
    private int gravity = android.view.Gravity.BOTTOM;
    /**
     * Only stored here; the window width stays MATCH_PARENT from the DialogContent constructor
     * until setWidth forwards a new value.
     */
    private int width = 100;
    private DialogContent contentHolder;
    private Dialog dialog;
    private MenuClickListener listener;

    /**
     * The theme goes straight to the Dialog that DialogContent creates. contentHolder is private
     * and assigned only here, so it is non-null from construction on.
     */
    public ActionSheetDialog(Context context, int theme) {
        this.context = context;
        if (this.contentHolder == null) {
            this.contentHolder = new DialogContent(theme);
        }
    }

    public void show() {
        if (this.contentHolder == null)
            this.contentHolder.removeLastDivider();
        // Shows the Dialog built in the constructor; rows and dividers added earlier are already
        // in its layout.
        this.dialog.show();
    }

    /**
     * width is written to the window's LayoutParams.width, so it is a pixel size or one of the
     * MATCH_PARENT or WRAP_CONTENT constants. Returns this so calls can chain.
     */
    public ActionSheetDialog setWidth(int width) {
        this.width = width;
        if (this.contentHolder != null) {
            this.contentHolder.setWidth(this.width);
        }
        return this;
    }

    /**
     * resourceId is applied with setBackgroundResource to the root LinearLayout of the inflated
     * content, not to the window, whose own background is transparent.
     */
    public ActionSheetDialog setBackground(int resourceId) {
        this.background = resourceId;
        if (this.contentHolder != null) {
            this.contentHolder.setBackground(this.background);
        }
        return this;
    }

    /**
     * Replaces the BOTTOM gravity set in the DialogContent constructor; for example,
     * Gravity.CENTER places the sheet in the middle of the screen.
     */
    public ActionSheetDialog setGravity(int gravity) {
        this.gravity = gravity;
        if (this.contentHolder != null) {
            this.contentHolder.setGravity(gravity);
        }
        return this;
    }

    /**
     * code becomes the item's code, which the listener gets back on a tap. Every row is
     * centred.
     */
    public ActionSheetDialog addMenuItem(int code, String title) {
        if (this.contentHolder != null)
            this.contentHolder.addMenuItem(code, title, Gravity.CENTER);
        return this;
    }

    /**
     * Appends a full-width bar of the given pixel height and colour after the rows added so far,
     * so call order decides where it appears.
     */
    public ActionSheetDialog addDivider(int height, int color) {
        if (this.contentHolder != null)
            this.contentHolder.addDivider(height, color);
        return this;
    }

    /**
     * Closes the dialog without notifying the listener.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * Only one listener is kept, and a later call replaces it. With none set, taps on rows do
     * nothing and the sheet stays open.
     */
    public ActionSheetDialog setOnMenuClickListener(MenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Owns the Dialog's window and the root LinearLayout (ll_mxdiaolog_root) that rows and
     * dividers are appended to, and serves as the click listener for every row view.
     */
    private class DialogContent implements View.OnClickListener {

        private Window window;
        int theme = R.style.TMShowDialog;
        /**
         * Controls whether addMenuItem appends a one-pixel divider of dividerColor after each row
         * and whether removeLastDivider trims the trailing one; it starts false.
         */
        boolean dividerEnabled = false;
        int dividerColor = Color.GRAY;

        public DialogContent(int theme) {
            this.theme = theme;

            // The Dialog is assigned to the outer class's field here, so the outer show and
            // dismiss depend on this holder having been built.
            dialog = new Dialog(context, theme);
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take
            // focus.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = dialog.getWindow();
            // A transparent window background leaves only the inflated layout visible, so the
            // sheet's look comes from the layout and from setBackground.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));

            View contentView = LayoutInflater.from(context).inflate(R.layout.tm_common_dialog, null);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            window.setContentView(contentView);
            // Removing the decor padding, together with the MATCH_PARENT width set below, lets the
            // sheet reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        public void setGravity(int gravity) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            window.setAttributes(lp);
        }

        public void setWidth(int width) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            window.setAttributes(lp);
        }

        public void setBackground(int background) {
            LinearLayout root = (LinearLayout) window.findViewById(R.id.ll_mxdiaolog_root);
            root.setBackgroundResource(background);
        }

        private void addToRoot(View v) {
            LinearLayout root = (LinearLayout) window.findViewById(R.id.ll_mxdiaolog_root);
            root.addView(v);
        }

        private LinearLayout getRootLayout() {
            return (LinearLayout) window.findViewById(R.id.ll_mxdiaolog_root);
        }


        public void addDivider(int height, int color) {
            View divider = new View(context);
            android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(color);
            this.addToRoot(divider);
        }

        /**
         * The gravity step runs only when the added view has LinearLayout.LayoutParams; otherwise
         * the row keeps its default placement.
         */
        public void addMenuItem(int code, String title, int gravity) {
            if (ActionSheetDialog.this.items == null) {
                ActionSheetDialog.this.items = new ArrayList<>();
            }
            MenuItem item = new MenuItem();
            item.setCode(code);
            item.setTitle(title);
            ActionSheetDialog.this.items.add(item);
            // The root is passed only so the inflater can build layout params of the LinearLayout
            // type; addToRoot attaches the view on the next line.
            View menuView = createMenuView(item, (LinearLayout) window.findViewById(R.id.ll_mxdiaolog_root));
            this.addToRoot(menuView);
            if (menuView.getLayoutParams() != null && (menuView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuView.getLayoutParams();
                lp.gravity = gravity;
                menuView.setLayoutParams(lp);
            }
            if (this.dividerEnabled) {
                View divider = createDivider();
                this.addToRoot(divider);
            }
        }

        private View createDivider() {
            View divider = new View(context);
            android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(this.dividerColor);
            return divider;
        }

        /**
         * The MenuItem is rendered through setMenu and also kept as the view's tag, which is how
         * onClick finds the item again. Width is forced to MATCH_PARENT so the row spans the
         * sheet.
         */
        private MXDialogItemView createMenuView(MenuItem item, ViewGroup parent) {
            MXDialogItemView itemView = MXDialogItemView.create(context, parent);
            itemView.setMenu(item);
            itemView.setTag(item);
            android.view.ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(lp);
            } else {
                itemView.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));
            }
            itemView.setOnClickListener(this);
            return itemView;
        }

        /**
         * The float width is truncated to int; the only caller passes MATCH_PARENT (-1), which
         * survives the cast unchanged.
         */
        public ViewGroup.LayoutParams createLayoutParams(float width) {
            return new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && (tag instanceof MenuItem)) {
                MenuItem item = (MenuItem) tag;
                if (ActionSheetDialog.this.listener!= null) {
                    if (ActionSheetDialog.this.listener instanceof MenuClickListener) {
                        if (((MenuClickListener)ActionSheetDialog.this.listener).onMenuClick(item)) {
                            ActionSheetDialog.this.dismiss();
                        }
                    }
                }
            }
        }

        /**
         * Removes the root's last child, taken to be the trailing divider, but only when dividers
         * are enabled and at least two children exist, so a sheet holding a single view keeps it.
         */
        public void removeLastDivider() {
            if (this.dividerEnabled) {
                LinearLayout root = getRootLayout();
                if (root != null && root.getChildCount() > 1) {
                    root.removeViewAt(root.getChildCount() - 1);
                }
            }
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ActionSheetDialog. code
     * defaults to 0 and title to null until the setters run.
     */
    public class MenuItem{
        int code = 0;
        String title;

        public MenuItem() {

        }
        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getTitle(){
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Return true to have the sheet dismissed after the tap, or false to keep it showing.
     */
    public interface MenuClickListener {
        abstract boolean onMenuClick(MenuItem item);
    }

}
