/*
 * Process-wide singleton that remembers account and password pairs through AccountRecordServiceImp
 * and offers them in a pick list. bindEdittext keeps weak references to the two input fields and
 * makes a history view open a dialog, built lazily from all stored records; choosing an entry
 * fills both fields. onAccountSubmit stages a record, either updating the stored record for that
 * account or creating a new one, and apply saves it and drops the cached dialog so the next open
 * rebuilds the list. releaseView drops the field references and dismisses the dialog.
 */
package com.prinono.netcam.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.telberix.agreement.liteOrm.entity.AccountRecord;
import com.telberix.agreement.liteOrm.util.AccountRecordServiceImp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帐号密码 缓存历史记录 管理
 */

public class AccountRecordManager {

    /**
     * Account names in the same order as the records the dialog was built from, so a dialog
     * position maps straight to a record.
     */
    private ArrayList<String> accountList = new ArrayList<>();

    /**
     * Weak references keep this long-lived singleton from holding the input fields alive.
     */
    private WeakReference<EditText> accoutw;
    private WeakReference<EditText> passwordw;

    private AccountRecord tempAccountInfo;

    /**
     * Built on first demand and reused until apply or releaseView sets it back to null.
     */
    private Dialog listDialog;

    public static AccountRecordManager getInstance() {
        // The holder class is loaded on first access, which creates the single instance then.
        return RecordManagerHolder.instance;
    }

    public void bindEdittext(View historyView, EditText accountView,EditText passwordview) {
        accoutw = new WeakReference<EditText>(accountView);
        passwordw = new WeakReference<EditText>(passwordview);
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second call returns the dialog cached by the first, so both calls refer to
                // the same dialog.
                if (getDialog(view.getContext()) != null)
                    getDialog(view.getContext()).show();
            }
        });
    }

    // 寻找alertdialog
    private Dialog getDialog(Context context) {
        if (listDialog == null) {
            final List<AccountRecord> all = AccountRecordServiceImp.getInstance().findAll();
            // With no stored records nothing is cached, so the next click queries the store again.
            if (all==null ||all.size()==0)
                return null;
            accountList.clear();
            for (AccountRecord thisone:all)
            {
                accountList.add(thisone.account);
            }
            listDialog = new AlertDialog.Builder(context).setTitle("选择缓存账号")
                    .setItems(Arrays.copyOf(accountList.toArray(), accountList.size(), String[].class), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            // position indexes the record list captured when the dialog was built,
                            // not any later query.
                            if (accoutw.get() != null) accoutw.get().setText(all.get(position).account);
                            if (passwordw!=null) passwordw.get().setText(all.get(position).password);
                            dialogInterface.dismiss();
                        }
                    }).create();
        }
        return listDialog;
    }

    public void onAccountSubmit(String account, String password) {
        tempAccountInfo = null;
        // Looks records up by the "account" column; only the first match is used.
        final List<AccountRecord> accountRecord = AccountRecordServiceImp.getInstance().findForEntity("account",
                new String[]{account});
        if (accountRecord != null && accountRecord.size() > 0) {
            tempAccountInfo = accountRecord.get(0);
        }
        // Example: with ("a","1") stored, submitting ("a","2") stages that record with password
        // "2". Nothing is written until apply.
        if (tempAccountInfo != null) {
            tempAccountInfo.password = password;
        } else {
            tempAccountInfo = new AccountRecord();
            tempAccountInfo.account = account;
            tempAccountInfo.password = password;
        }
    }


    /**
     * Saves the staged record, then clears the dialog so the next open lists the updated accounts.
     */
    public void apply() {
        AccountRecordServiceImp.getInstance().save(tempAccountInfo);
        tempAccountInfo = null;
        listDialog = null;
    }


    /**
     * Clears each reference before dropping it and dismisses any showing dialog so it does not
     * outlive its screen.
     */
    public void releaseView() {
        if (accoutw != null) {
            accoutw.clear();
            accoutw = null;
        }
        if (passwordw != null) {
            passwordw.clear();
            passwordw = null;
        }
        if (listDialog != null) {
            listDialog.dismiss();
            listDialog = null;
        }
    }


    private static class RecordManagerHolder {
        public static AccountRecordManager instance = new AccountRecordManager();
    }
}
