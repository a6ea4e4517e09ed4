package com.prinono.netcam.activity.userInfo;

import android.os.Bundle;

/**
 * Edits the account's nickname: EditEmailActivity in its alias mode (flag "SET_NICK"), whatever
 * flag the caller passed. Extras as there: "nick" the current nickname, "dateList" the AccountInfo.
 */
public class EditNickNameActivity extends EditEmailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("flag", "SET_NICK");
        super.onCreate(savedInstanceState);
    }
}
