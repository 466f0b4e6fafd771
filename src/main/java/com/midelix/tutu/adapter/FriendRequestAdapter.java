/*
 * Lists pending friend requests, showing each requester's avatar, nickname and bio with an accept
 * button. Tapping accept runs a FriendAccept task, which calls WSUser.friendAccept off the UI
 * thread while a progress dialog is shown. The string result decides the outcome: "1" tells the
 * owning FriendRequestActivity to refresh with doUpdate, while "2" and any other value show
 * different toasts.
 */
package com.midelix.tutu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.user.FriendRequestActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

public class FriendRequestAdapter extends BaseCacheListAdapter<User> {

    private LayoutInflater mInflater;
    private TutuApplication app;
    /**
     * Shared by all FriendAccept tasks: each onPreExecute replaces it, and onPostExecute dismisses
     * whichever dialog is current at that moment.
     */
    private ProgressDialog pd;
    private FriendRequestActivity activity;

    public FriendRequestAdapter(Context context, TutuApplication app) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // The context must be a FriendRequestActivity, because results are reported to its
        // doUpdate; any other context makes this cast throw.
        this.activity = (FriendRequestActivity) context;
        this.app = app;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_friendrequest, null);

        final User user = getItem(position);
        ImageView image_default_avatar = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        setCacheImage(image_default_avatar, user.getSavatar(), R.drawable.img_default_avatar_small);

        TextView text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
        text_user_name.setText(user.getNickname());

        TextView text_user_bio = (TextView) convertView.findViewById(R.id.text_user_bio);
        text_user_bio.setText(user.getBio());

        TextView button_accept = (TextView) convertView.findViewById(R.id.button_accept);
        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The requester's uid is the task's only parameter, and every tap starts a new
                // task.
                new FriendAccept().execute(user.getUid());
            }
        });

        TextView button_ignore = (TextView) convertView.findViewById(R.id.button_ignore);

        return convertView;
    }

    private class FriendAccept extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.send_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception is turned into an empty string, which onPostExecute handles as the
                // error case.
                return WSUser.friendAccept(app.getCurrentUser(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // "1" means the request was accepted and "2" that the users are already friends;
            // anything else, including the empty string from a failed call, shows the
            // confirm-error toast.
            if ("1".equals(result)) {
                // succ
                activity.doUpdate(true);
            } else if ("2".equals(result)) {
                Toast.makeText(activity, R.string.text_friends_already, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.text_friends_confirm_error, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
