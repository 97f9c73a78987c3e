package com.melvavik.project.blogitpro.Adapter;

import android.content.Context;

import com.melvavik.project.blogitpro.Model.ReadModel;
import com.melvavik.project.blogitpro.Model.UserModel;

import java.util.ArrayList;

/**
 * Lists the users the signed-in user reads (readUid) as SearchUserAdapter lists users: each row
 * loads that user from "Users" and opens their profile on a tap.
 */
public class ReadAdapter extends SearchUserAdapter {

    public ReadAdapter(Context context, ArrayList<ReadModel> readList) {
        super(context, users(readList));
    }

    private static ArrayList<UserModel> users(ArrayList<ReadModel> readList) {
        ArrayList<UserModel> users = new ArrayList<>();
        for (ReadModel read : readList) {
            users.add(new UserModel(read.getReadUid(), null, null, null));
        }
        return users;
    }
}
