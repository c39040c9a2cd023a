/*
 * List adapter over saved users stored as JSON strings: each row is a padded TextView showing the
 * account field, and tapping it passes that row's whole JSON string to the LoginResult callback.
 */
package com.bsj.company.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bsj.company.interfas.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** 已保存用户的下拉列表，点击一行把该用户的 JSON 交给 LoginResult */
public class LoginAdapter extends BaseAdapter {
    private Context context;
    private List<String> users;
    private LoginResult loginResult;

    public LoginAdapter(Context context, List<String> users, LoginResult loginResult) {
        this.context = context;
        this.users = users;
        this.loginResult = loginResult;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as a TextView, and its padding and click listener are set again
        // so it follows its new position.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setPadding(24, 24, 24, 24);
        try {
            // A JSON string with no account field shows as an empty row.
            textView.setText(new JSONObject(users.get(position)).optString("account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at tap time, so the string passed is whatever sits at this
                // position then.
                loginResult.result(users.get(position));
            }
        });
        return textView;
    }
}
