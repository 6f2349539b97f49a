/*
 * Shows the given account records as a vertical list of rows in a drop-down window below an anchor
 * view. Each row is inflated from a named layout. Tapping a row's name passes its record to the
 * listener's onSelect and closes the window. A row's delete control removes the account from
 * UserAccounts.UserStore, from the shared list and from the layout, and closes the window once the
 * list is empty. The listener's onDismiss runs on every close, including after a pick.
 */
package com.mitetra.sdk.core.own.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitetra.sdk.core.own.account.login.UserAccounts;
import com.mitetra.sdk.framework.common.ResUtil;

import java.util.LinkedList;

/**
 * A drop-down list of the stored accounts under an anchor: a row picks its account, its delete
 * removes the account from the store.
 */
public class AccountPickerPopup extends PopupWindow {

    public interface AccountPickerListener {
        void onSelect(UserAccounts.UserRecord record);

        void onDismiss();
    }

    private final Context context;
    /**
     * The caller's own list is stored, not a copy, so deletions here also change the list the
     * caller holds.
     */
    private final LinkedList<UserAccounts.UserRecord> records;
    private final AccountPickerListener listener;
    private final LinearLayout listLayout;

    public AccountPickerPopup(Context context, int width, LinkedList<UserAccounts.UserRecord> records,
                              AccountPickerListener listener) {
        super(context);
        this.context = context;
        this.records = records;
        this.listener = listener;
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xFFFFFFFF);
        for (UserAccounts.UserRecord record : records) {
            listLayout.addView(createRow(record));
        }
        setContentView(listLayout);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so the back key or a touch outside the window closes
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Runs on every close: after a pick, after the last delete, and on a touch outside.
        setOnDismissListener(listener::onDismiss);
    }

    private View createRow(final UserAccounts.UserRecord record) {
        final View row = LayoutInflater.from(context)
                .inflate(ResUtil.getLayoutID("account_picker_item", context), listLayout, false);
        TextView nameText = row.findViewById(ResUtil.getID("account_item_tv", context));
        nameText.setText(record.getUsername());
        nameText.setOnClickListener(view -> {
            listener.onSelect(record);
            dismiss();
        });
        // The store is updated first, then the list and the layout; removing the last row closes
        // the window instead of leaving an empty box.
        row.findViewById(ResUtil.getID("account_item_delete_btn", context)).setOnClickListener(view -> {
            UserAccounts.UserStore.remove(record.getUsername());
            records.remove(record);
            listLayout.removeView(row);
            if (records.isEmpty()) dismiss();
        });
        return row;
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }
}
