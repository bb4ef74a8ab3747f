/*
 * Shows report options (ReportBean.Report) in a RecyclerView inside an AlertDialog, either centred
 * or near the top at a given offset. Each show call re-inflates the layout and creates a new
 * adapter over the shared reports list. setReports can only refresh the rows after show or showAt
 * has created that adapter. A tap on a row passes its Report to the ReportListener, and cancelling
 * the dialog calls onCancel.
 */
package com.nornedex.infomation.activity.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.ReportBean;
import com.nornedex.infomation.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog {

    private Context context;
    private Dialog dialog;
    private RecyclerView reportList;
    private ReportAdapter adapter;

    /**
     * Owned copy of the options: setReports clears and refills it rather than keeping the caller's
     * list, and it persists across shows.
     */
    private List<ReportBean.Report> reports = new ArrayList<>();
    private ReportListener listener;

    /**
     * View type returned for rows keyed "report" or "delete"; other keys fall back to the adapter
     * default, 0, which picks the other item layout.
     */
    private int singleType = 1;

    public ReportDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
    }

    /**
     * Uses adapter, which setupWindow creates, so call this after show or showAt; before that,
     * adapter is still null.
     */
    public void setReports(List<ReportBean.Report> reports) {
        this.reports.clear();
        this.reports.addAll(reports);
        adapter.notifyDataSetChanged();
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        setupWindow(0);
    }

    /**
     * y is a pixel offset from the top. Zero counts as no offset, so showAt(0) behaves like
     * show().
     */
    public void showAt(int y) {
        dialog.show();
        setupWindow(y);
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Width is 73% of the screen; for example, 1080 px gives (int)(1080 × 0.73) = 788 px. A
     * non-zero offset pins the window to the top at that y and gives the layout the topic_edit_bg
     * background, while zero centres it.
     */
    private void setupWindow(int offset) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.report_content_dialog, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(layout);

        reportList = (RecyclerView) layout.findViewById(R.id.report_list);
        adapter = new ReportAdapter();
        reportList.setLayoutManager(new LinearLayoutManager(context));
        reportList.setAdapter(adapter);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (DisplayUtils.getScreenWidth() * 0.73);
        if (offset !=0) {
            layout.setBackgroundResource(R.drawable.topic_edit_bg);
            lp.gravity = Gravity.TOP;
            lp.y = offset;
        } else {
            lp.gravity = Gravity.CENTER;
            lp.y = 0;
        }
        window.setAttributes(lp);

        // Cancellation covers the back key and the outside tap enabled above; dismiss() does not
        // trigger it, so only cancellation by the user reaches listener.onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        public ReportViewHolder createHolder(ViewGroup parent, int type) {
            View view;

            // type comes from getItemViewType: singleType picks the single-content item layout,
            // and any other value picks the regular one.
            if (type == singleType) {
                view = LayoutInflater.from(context).inflate(R.layout.report_single_content_dialog_item, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.report_content_dialog_item, parent, false);
            }
            return new ReportViewHolder(view);
        }

        public void bindHolder(final ReportViewHolder holder, int position) {
            holder.titleView.setText(reports.get(position).title);
        }

        @Override
        public int getItemViewType(int position) {
            // For example, key "delete" yields singleType (1), while a key such as "spam", or a
            // null key, yields super's value 0; calling equals on the literal keeps a null key
            // from failing.
            if ("report".equals(reports.get(position).key)  || "delete".equals(reports.get(position).key)) {
                return singleType;
            } else {
                return super.getItemViewType(position);
            }
        }

        public class ReportViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public ReportViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.report_item_title);
                // getAdapterPosition is read at tap time, so the Report matches the row's current
                // position rather than the position it was bound at.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReportSelected(reports.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * onCancel fires only on cancellation; choosing a report does not close the dialog by itself.
     */
    public interface ReportListener {
        void onReportSelected(ReportBean.Report report);
        void onCancel();
    }
}
