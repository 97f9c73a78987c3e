/*
 * Shows comments in a list, filling each row from two live Firebase reads. The comment text comes
 * from Comments by comment id, and the author's username and picture come from Users by user id.
 * Both listeners are registered through the holder's ValueListeners and removed on rebind and on
 * recycling, so a reused row stops following the old comment. Tapping the author's picture opens
 * OthersProfileActivity for anyone except the signed-in user.
 */
package com.melvavik.project.blogitpro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Model.CommentModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentsHolder> {

    private final Context context;

    // Like and Save Post
    private Boolean likeChecker = false, saveChecker = false;

    FirebaseAuth mAuth;
    String currentUserId;

    private DatabaseReference usersRef, postRef, commentRef;

    ArrayList<CommentModel> commentList;

    private String commentText, commentDate, commentTime;

    private AlertDialog dialogDeletePost;

    public CommentAdapter(Context context, ArrayList<CommentModel> commentList) {
        this.context = context;
        this.commentList = commentList;

        mAuth = FirebaseAuth.getInstance();
        // currentUserId stays null when signed out; the profile click handler compares it with the
        // comment's uid.
        if (mAuth.getCurrentUser() != null) {
            currentUserId = mAuth.getCurrentUser().getUid();
        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        commentRef = FirebaseDatabase.getInstance().getReference().child("Comments");
    }


    @NonNull
    @Override
    public CommentsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comments, parent,
                false);
        return new CommentsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsHolder holder, int position) {

        // Clears the listeners from the comment this holder showed before, so the two reads below
        // are the only ones writing into it.
        holder.listeners.removeAll();
        // Only the three ids come from the model; the text, name and picture are all fetched
        // below.
        String cid = commentList.get(position).getCid();
        String uid = commentList.get(position).getUid();
        String pid = commentList.get(position).getPid();

        getCommentInfo(holder, cid);
        getUserInfo(holder, uid);

        holder.profileIv.setOnClickListener(view -> {
            // Nothing happens when the comment is the user's own. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work even when the context passed in is not an Activity.
            if (!currentUserId.equals(uid)) {
                Intent intent = new Intent(context, OthersProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userId", uid);
                context.startActivity(intent);
            }
        });


    }

    private void getCommentInfo(CommentsHolder holder, String cid) {
        // Stays attached until the holder is bound again or recycled, so later edits to the
        // comment update this holder.
        holder.listeners.add(commentRef.child(cid), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A comment record with no comment field leaves the row's text unchanged.
                if (snapshot.exists()) {
                    if (snapshot.hasChild("comment")) {
                        String comment = snapshot.child("comment").getValue(String.class);
                        holder.commentTv.setText(comment);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void getUserInfo(CommentsHolder holder, String uid) {
        // Stays attached the same way, so later changes to the commenter's name or picture update
        // this holder.
        holder.listeners.add(usersRef.child(uid), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.hasChild("username")) {
                        String username = snapshot.child("username").getValue(String.class);
                        holder.nameTv.setText(username);
                    }
                    if (snapshot.hasChild("profileImage")) {
                        String profile_image = snapshot.child("profileImage").getValue(String.class);

                        // An empty image string shows the default user icon; any other value is
                        // loaded by Picasso, with the same icon as the placeholder.
                        if (profile_image != null && profile_image.isEmpty()) {
                            holder.profileIv.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get()
                                    .load(profile_image)
                                    .placeholder(R.drawable.user)
                                    .into(holder.profileIv);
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
    public void onViewRecycled(@NonNull CommentsHolder holder) {
        super.onViewRecycled(holder);
        // Detaching here stops off-screen rows from receiving comment and user updates.
        holder.listeners.removeAll();
    }

    @Override
    public int getItemCount() {
        // One row per model in the list passed to the constructor.
        return commentList.size();
    }

    class CommentsHolder extends RecyclerView.ViewHolder{

        TextView nameTv, commentTv, timeTv;
        CircleImageView profileIv;
        /**
         * Holds this row's database listeners so that rebinding and recycling can remove them
         * together.
         */
        private final ValueListeners listeners = new ValueListeners();

        public CommentsHolder(@NonNull View itemView) {
            super(itemView);

            profileIv = itemView.findViewById(R.id.c_profile_iv);
            nameTv = itemView.findViewById(R.id.c_person_name_tv);
            commentTv = itemView.findViewById(R.id.c_comment_tv);
        }
    }
}
