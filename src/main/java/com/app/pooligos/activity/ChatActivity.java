package com.app.pooligos.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.app.pooligos.R;
import com.app.pooligos.firebasechat.Chat;
import com.app.pooligos.firebasechat.ChatListAdapter;
import com.app.pooligos.firebasechat.FireBaseBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;
import com.firebase.client.Firebase;

/**
 * The chat of one pool: its messages live in Firebase under chat/<poolId>. The menu opens the pool's map and the
 * rating of its members.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String CHAT = "chat";
    private static final int MENU_MAP = 1, MENU_RATE = 2;

    private RideBean bean;
    private boolean isOwner;
    private AppPrefs pref;
    private Firebase chatRef;
    private ChatListAdapter chatListAdapter;
    private EditText txtMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle("Pool chat");
        pref = AppPrefs.getInstance(this);

        bean = (RideBean) getIntent().getSerializableExtra("bean");
        isOwner = getIntent().getBooleanExtra("isOwner", false);

        ListView list = (ListView) findViewById(R.id.listview);
        txtMsg = (EditText) findViewById(R.id.txtMsg);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        Firebase.setAndroidContext(getApplicationContext());
        chatRef = new Firebase(API.FIREBASE_CHAT_URL).child(CHAT).child(bean.getPoolId());

        FireBaseBean fireBaseBean = new FireBaseBean();
        fireBaseBean.userId = pref.getData(SpKey.UID, "");
        fireBaseBean.userName = pref.getData(SpKey.FIRST_NAME, "");
        fireBaseBean.sellerPic = pref.getData(SpKey.ImageUrl, "");

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading messages...");
        chatListAdapter = new ChatListAdapter(chatRef, this, R.layout.list_item_chat, pref.getData(SpKey.UID, ""), fireBaseBean, dialog);
        list.setAdapter(chatListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatListAdapter.cleanup();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            String message = txtMsg.getText().toString().trim();
            if (!message.equals("")) {
                Chat chat = new Chat(message, pref.getData(SpKey.UID, ""), String.valueOf(System.currentTimeMillis()),
                        pref.getData(SpKey.FIRST_NAME, ""), pref.getData(SpKey.ImageUrl, ""));
                chatRef.push().setValue(chat);
                txtMsg.setText("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_MAP, 1, "Pool map");
        menu.add(Menu.NONE, MENU_RATE, 2, "Rate members");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_MAP:
                startActivity(new Intent(this, PoolMapActivity.class).putExtra("bean", bean));
                return true;
            case MENU_RATE:
                startActivity(new Intent(this, FeedbackMemberList.class)
                        .putExtra("poolId", bean.getPoolId())
                        .putExtra("isOwner", isOwner));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
