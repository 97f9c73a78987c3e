package com.melvavik.project.blogitpro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Model.ReadModel;
import com.melvavik.project.blogitpro.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the users the signed-in user reads. Each row shows the readUid's profile from "Users" and
 * opens it on a tap.
 */
public class ReadAdapter extends RecyclerView.Adapter<ReadAdapter.ReadViewHolder> {

    private Context context;
    private ArrayList<ReadModel> readList;

    private DatabaseReference usersRef;

    public ReadAdapter(Context context, ArrayList<ReadModel> readList) {
        this.context = context;
        this.readList = readList;

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
    }

    @NonNull
    @Override
    public ReadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bloggers, parent, false);
        return new ReadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReadViewHolder holder, int position) {
        String uid = readList.get(position).getReadUid();

        getUserDetails(holder, uid);

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, OthersProfileActivity.class);
            intent.putExtra("userId", uid);
            context.startActivity(intent);
        });
    }

    private void getUserDetails(ReadViewHolder holder, String uid) {
        usersRef.child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.hasChild("username")) {
                        holder.userNameTv.setText(snapshot.child("username").getValue(String.class));
                    }
                    if (snapshot.hasChild("fullname")) {
                        holder.fullnameTv.setText(snapshot.child("fullname").getValue(String.class));
                    }
                    if (snapshot.hasChild("profileImage")) {
                        String profile_image = snapshot.child("profileImage").getValue(String.class);
                        if (profile_image != null && profile_image.isEmpty()) {
                            holder.profileCv.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get().load(profile_image).placeholder(R.drawable.user).into(holder.profileCv);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return readList.size();
    }

    public class ReadViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView profileCv;
        private TextView userNameTv, fullnameTv;

        public ReadViewHolder(@NonNull View itemView) {
            super(itemView);

            profileCv = itemView.findViewById(R.id.profile_image);
            userNameTv = itemView.findViewById(R.id.username);
            fullnameTv = itemView.findViewById(R.id.fullname);
        }
    }
}
