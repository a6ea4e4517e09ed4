/*
 * Shows one T02Fragment listing messages for the device named by the cid extra, runs its delete
 * mode, and passes data-point query replies on to it. init restores or builds the fragment tagged
 * "all", reads the intent extras, points the title bar's right button at the delete-mode toggle,
 * and registers with DPManager; onDestroy unregisters. queryListByType sends queries through
 * DPManager, whose replies come back in onDpCallback, while deletions go through
 * FaceOperationPresenter, whose success callbacks reset delete mode and update the fragment.
 * deleteMode and isDeleteAll are shared by the toggle, select-all, confirm and presenter
 * callbacks.
 */
package com.prinono.netcam.activity.message;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssState;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.ai.FaceOperationPresenter;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ProgressDialogUtil;
import com.ys.module.titlebar.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class T02MessageActivity extends BaseSessionActivity implements DPManager.DPCallback {

    /**
     * The single message fragment; restoreFragment or changeFragment sets it, and every delete and
     * reply handler dereferences it, so it must be set before they run.
     */
    private T02Fragment allFragment;
    private FragmentManager supportFragmentManager;

    private String cid;
    private String alias;
    private String os;
    private String mType;

    @BindView(R.id.tb_title)
    TitleBar tb_title;
    private ProgressDialogUtil progressDialogUtil;

    @BindView(R.id.container)
    FrameLayout container;

    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;


    @BindView(R.id.del_all_msg)
    Button mDelAllView;
    @BindView(R.id.delete)
    Button mDelMsg;
    private FaceOperationPresenter presenter;
    private static final String TAG = T02MessageActivity.class.getSimpleName();
    private Dialog mDelDialog;
    /**
     * deleteMode is flipped only by updateDeleteLayout; isDeleteAll decides at confirm time
     * whether clearAllMsgClick or deleteSelectMsg runs.
     */
    private boolean deleteMode = false;
    private boolean isDeleteAll = false;

    @Override
    protected void init() {

    }


    /**
     * Ids handed to queryMultDPList; the constructor seeds 222, but a type 0 query rebuilds the
     * list before it is used.
     */
    private ArrayList<Integer> allDpids = new ArrayList<Integer>();

    public T02MessageActivity() {
        allDpids.add(222);
    }


    /**
     * Order matters: the FragmentManager must exist before restoreFragment looks up the tag, and
     * the extras must be read before initView uses alias and cid and before getParams copies them.
     * A restored fragment keeps its old arguments; only a new one gets type 0 and msgId -1.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        supportFragmentManager = getSupportFragmentManager();
        restoreFragment(savedInstanceState);
        initIntent();
        initView();
        if (allFragment == null) {
            allFragment = new T02Fragment();
            Bundle params = getParams(0, -1);
            allFragment.setArguments(params);
        }
        changeFragment("all", allFragment);
        // Registered after allFragment is set, because onDpCallback writes straight to it.
        DPManager.get().addDpCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_t02_message;
    }

    private void initIntent() {
        cid = getIntent().getStringExtra("cid");
        alias = getIntent().getStringExtra("alias");
        os = getIntent().getStringExtra("os");
        mType = getIntent().getStringExtra("type");
    }

    /**
     * Acts only on recreation, reusing the fragment the FragmentManager kept under "all" so init
     * does not build a second one with fresh arguments.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        Log.d(TAG, "restoreFragment " + savedInstanceState);
        if (savedInstanceState != null) {
            T02Fragment allFragment = (T02Fragment) supportFragmentManager.findFragmentByTag("all");
            if (allFragment != null) {
                this.allFragment = allFragment;
            }
        }
    }

    /**
     * Toggles delete mode. Off to on: the bar shows, the title button reads CANCEL, and the
     * select-all button is drawn from the current isDeleteAll. On to off: the bar hides,
     * isDeleteAll is reset to false, the delete button is disabled, and onSelectAll(false) redraws
     * select-all as unselected. Both success callbacks call this as well, so a finished delete
     * flips the mode back.
     */
    private void updateDeleteLayout(){
        deleteMode = !deleteMode;
        deleteLayout.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        if (!deleteMode) {
            isDeleteAll = deleteMode;
            onDeleteEnable(deleteMode);
        }
        tb_title.setRightBtnText(deleteMode ? R.string.CANCEL : R.string.DELETE);
        allFragment.setDeleteMode(deleteMode);
        onSelectAll(isDeleteAll);
    }

    private void initView() {
        tb_title.setTitle(alias);
        // The shared OssState gets the cid before the presenter is built on it.
        OssState ossState = OssState.getInstance();
        ossState.setCid(cid);
        presenter = new FaceOperationPresenter(ossState);
        progressDialogUtil = new ProgressDialogUtil(this);


        tb_title.setRightBtnText(R.string.DELETE);
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View view) {
                updateDeleteLayout();
            }
        });

    }

    /**
     * Draws the button for the state it is about to enter, then flips the flag and tells the
     * fragment; for example, false becomes true with the white selected style and selectAll(true).
     */
    @OnClick(R.id.del_all_msg)
    public void selectAllClick(View view) {
        if (!isDeleteAll) {
            mDelAllView.setTextColor(getResources().getColor(R.color.white));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        }else{
            mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
        }
        isDeleteAll = !isDeleteAll;
        allFragment.selectAll(isDeleteAll);
    }

    /**
     * The dialog's confirm listener reads isDeleteAll when clicked, not when the dialog opens.
     */
    @OnClick(R.id.delete)
    public void delMsg(View view) {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.DELETE, R.string.CANCEL);
        dialog.show(R.string.DOOR_COMFIRETOCLEAR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (isDeleteAll){
                    clearAllMsgClick();
                }else{
                    deleteSelectMsg();
                }


            }
        }, null);
    }

    /**
     * Guarded because the view binding's unbind sets mDelMsg to null.
     */
    public void onDeleteEnable(boolean isEnable) {
        if (mDelMsg != null) {
            mDelMsg.setEnabled(isEnable);
        }
    }

    /**
     * Updates the flag and the button style only; unlike selectAllClick it does not call the
     * fragment's selectAll.
     */
    public void onSelectAll(boolean isSelect) {
        isDeleteAll = isSelect;
        if (!isSelect) {
            mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
        }else{
            mDelAllView.setTextColor(getResources().getColor(R.color.white));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        }
    }


    /**
     * Deletes the fragment's selected messages. On success the fragment reloads only when
     * updateDelete returns true, then delete mode toggles; on any failure a toast appears and
     * delete mode stays on.
     */
    private void deleteSelectMsg() {
        presenter.deleteMessage(allFragment.getSelectMsg(), cid, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onLoading() {
                progressDialogUtil.showDialog("");
            }

            @Override
            public void onDismissLoading() {
                progressDialogUtil.dismissDialog();
            }

            @Override
            public void onMsgDeleted() {
                if (allFragment.updateDelete()){
                    allFragment.loadData();
                }

                updateDeleteLayout();
            }

            @Override
            public void onDeleteMsgFailed() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Cloud_Delete_fail));
            }

            @Override
            public void onOperationTimeout() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Request_TimeOut));
            }

            @Override
            public void onOperationError() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.WIFI_ERR_INFO));
            }
        });
    }

    /**
     * Builds delete pairs with version -1. With msgId -1 it lists sixteen ids, the fifteen that a
     * type 0 query asks for plus 546. Any other msgId clears just that id, except 558, which also
     * clears 544, matching the pair that a type 2 query fetches: 558 gives [544, 558], while 563
     * gives [563].
     */
    private void clearAllMsgClick() {
        List<MessageMapper.DPPair> allList = new ArrayList<>();
        int msgId = allFragment.getMsgId();
        if (msgId == -1) {
            allList.add(new MessageMapper.DPPair(222, -1L));
            allList.add(new MessageMapper.DPPair(219, -1L));
            allList.add(new MessageMapper.DPPair(401, -1L));
            allList.add(new MessageMapper.DPPair(603, -1L));
            allList.add(new MessageMapper.DPPair(505, -1L));
            allList.add(new MessageMapper.DPPair(545, -1L));
            allList.add(new MessageMapper.DPPair(546, -1L));
            allList.add(new MessageMapper.DPPair(544, -1L));
            allList.add(new MessageMapper.DPPair(558, -1L));
            allList.add(new MessageMapper.DPPair(526, -1L));
            allList.add(new MessageMapper.DPPair(204, -1L));
            allList.add(new MessageMapper.DPPair(556, -1L));
            allList.add(new MessageMapper.DPPair(563, -1L));
            allList.add(new MessageMapper.DPPair(564, -1L));
            allList.add(new MessageMapper.DPPair(565, -1L));
            allList.add(new MessageMapper.DPPair(566, -1L));
        } else {
            if (msgId == 558) {
                allList.add(new MessageMapper.DPPair(544, -1L));
            }
            allList.add(new MessageMapper.DPPair(msgId, -1L));
        }
        presenter.deleteMessage(allList, cid, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onLoading() {
                progressDialogUtil.showDialog("");
            }

            @Override
            public void onDismissLoading() {
                progressDialogUtil.dismissDialog();
            }

            @Override
            public void onMsgDeleted() {
                // Leaves delete mode first, then empties the fragment's list without querying
                // again.
                updateDeleteLayout();
                allFragment.clearAllMsg();
            }

            @Override
            public void onDeleteMsgFailed() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Cloud_Delete_fail));
            }

            @Override
            public void onOperationTimeout() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Request_TimeOut));
            }

            @Override
            public void onOperationError() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.WIFI_ERR_INFO));
            }
        });
    }

    /**
     * If a fragment already carries the tag, it replaces the one passed in, so recreation never
     * adds a duplicate. With one fragment, the hide and the show hit the same instance and it ends
     * up shown. commitAllowingStateLoss lets the commit go through even after state has been
     * saved.
     */
    private void changeFragment(String tag, T02Fragment to) {
        T02Fragment fragment = (T02Fragment) supportFragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        if (fragment == null) {
            ft.add(R.id.container, to, tag);
        } else {
            to = fragment;
        }
        if (allFragment != null) {
            ft.hide(allFragment);
        }
        ft.show(to);
        ft.commitAllowingStateLoss();
        allFragment = to;
    }


    /**
     * Packs type and msgId with the cid, alias and os read in initIntent.
     */
    private Bundle getParams(int type, int msgID) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("cid", cid);
        bundle.putString("alias", alias);
        bundle.putString("os", os);
        bundle.putInt("msgId", msgID);
        return bundle;
    }


    /**
     * Maps a list type to queries. Type 0 sends one multi-id query, type 2 sends two single
     * queries (544 and 558), and every other type sends one single query; for example, type 3
     * queries 545, and type 7 matches no branch and queries 505. Each single query passes the same
     * time and 15.
     */
    public void queryListByType(int type, long time) {
        Log.e(TAG, "qwe...queryListByType() type=" + type + " time=" + time);
        // Type 0 rebuilds allDpids on every call: every kind that delete-all clears and the
        // adapter shows, SD-card events (222, 204) and bind notices (219) included.
        if (type == 0) {
            allDpids.clear();
            allDpids.add(222);
            allDpids.add(219);
            allDpids.add(204);
            allDpids.add(401);
            allDpids.add(505);
            allDpids.add(545);
            allDpids.add(544);
            allDpids.add(558);
            allDpids.add(526);
            allDpids.add(603);
            allDpids.add(556);
            allDpids.add(563);
            allDpids.add(564);
            allDpids.add(565);
            allDpids.add(566);
            Log.e(TAG, "qwe...queryListByType() arr=" + allDpids.toString());
            DPManager.get().queryMultDPList(cid, allDpids, time);
        } else if (type == 2) {
            final ArrayList<Integer> mulArr = new ArrayList<Integer>();
            mulArr.add(544);
            mulArr.add(558);
            DPManager.get().querySingleDP(cid, 544L, time, 15);
            DPManager.get().querySingleDP(cid, 558L, time, 15);
        } else {
            // Unknown types fall back to 505
            int dpid = 505;
            if (type == 3) {
                dpid = 545;
            } else if (type == 5) {
                dpid = 505;
            } else if (type == 6) {
                dpid = 556;
            } else if (type == 11) {
                dpid = 563;
            } else if (type == 10) {
                dpid = 564;
            } else if (type == 9) {
                dpid = 565;
            } else if (type == 12) {
                dpid = 566;
            }

            DPManager.get().querySingleDP(cid, dpid, time, 15);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, DPManager would keep calling a destroyed activity and its fragment.
        DPManager.get().removeDpCallback(this);
    }

    /**
     * Handles only two reply ids and ignores the rest. Unpack failures are logged and leave the
     * fragment unchanged.
     */
    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        if (mHeader.mId == 20201) {
            try {
                DP.QueryDPRsp qdr = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                ArrayList<MessageMapper.DPHeader> list = new ArrayList<>();
                // Only a reply holding exactly one key changes the empty view: no values shows it,
                // one or more hides it. Replies with any other map size leave the view as it was.
                if (qdr.map.size() == 1) {
                    Integer key = qdr.map.keySet().iterator().next();
                    DP.MapArray mapArray = qdr.map.values().iterator().next();
                    Iterator iterator = mapArray.iterator();
                    while (iterator.hasNext()) {
                        DP.DPValue obj = (DP.DPValue) iterator.next();
                        list.add(new MessageMapper.DPHeader(key, obj.version, obj.value));
                    }
                    if (list.size() == 0) {
                        allFragment.setEmptyView(true);
                        return;
                    } else {
                        allFragment.setEmptyView(false);
                    }
                }

            } catch (IOException e) {
                Log.d(TAG, "onDpCallback: 20201 消息解析错误" + mHeader.mId + " " + e.getMessage());
            }
        } else if (mHeader.mId == 20209) {

            try {
                MessageMapper.QueryDpListRsp qdr = MsgPackUtils.unpack(mHeader.source, MessageMapper.QueryDpListRsp.class);
                // A null reply, a missing list or an empty list all show the empty view and skip
                // the dispatch.
                if (qdr == null || qdr.resultList == null || qdr.resultList.size() == 0) {
                    allFragment.setEmptyView(true);
                    return;
                } else {
                    allFragment.setEmptyView(false);
                }
                allFragment.dispatchMessage(qdr.resultList);
            } catch (IOException e) {
                Log.d(TAG, "onDpCallback: 20209 消息解析错误" + mHeader.mId +"  "+e.getMessage());

            }

        }
    }
}
