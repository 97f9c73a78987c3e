/*
 * Shows a list of saved posts, one row per post id, by looking each id up under the "Posts" node
 * of the Firebase Realtime Database and filling the row from what comes back. onCreateViewHolder
 * inflates a row. onBindViewHolder releases the holder's earlier listeners, calls getPostInfo to
 * register a value listener for the new id, and sets a click that opens ReadBlogActivity.
 * onViewRecycled releases the listeners again. Each callback writes only to the holder it was
 * given.
 */
package com.melvavik.project.blogitpro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.ReadBlogActivity;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SavedBlogAdapter extends RecyclerView.Adapter<SavedBlogAdapter.SavedBlogViewHolder> {

    private Context context;
    private ArrayList<PostModel> postList;

    /**
     * These are shared by all rows and overwritten by every row's callback, so they hold the
     * values of whichever post reported last. Each view is set straight from the value just read,
     * so nothing reads these fields back.
     */
    private String postTitle,postBlogContent,postDate,postTime,postImage,userAndPostId;

    private DatabaseReference postRef, usersRef, saveRef;
    FirebaseAuth mAuth;
    /**
     * Read once in the constructor. It stays null if no user is signed in at that moment, and it
     * does not follow later sign-ins or sign-outs.
     */
    private String currentUserId;

    public SavedBlogAdapter(Context context, ArrayList<PostModel> postList) {
        this.context = context;
        this.postList = postList;

        mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() != null) {
            currentUserId = mAuth.getCurrentUser().getUid();
        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        saveRef = FirebaseDatabase.getInstance().getReference().child("Saves");

    }

    public SavedBlogAdapter() {
    }


    @NonNull
    @Override
    public SavedBlogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_saved_blogs,parent,false);

        return new SavedBlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedBlogViewHolder holder, int position) {


        // This must run before getPostInfo. It releases the registrations left from this holder's
        // previous position, and running it after would also drop the listener just added for the
        // new post.
        holder.listeners.removeAll();
        String postId = postList.get(position).getPostId();

        getPostInfo(holder,postId);

        // The two ids are joined with no separator: post "p1" and user "u9" give "p1u9". With no
        // signed-in user, the null id is appended as the text "null". The field is shared, so it
        // keeps the key of the last row bound.
        userAndPostId = postId + currentUserId;

        // The listener is replaced on every bind, so the captured postId matches the row now shown
        // after reuse. ReadBlogActivity receives it under the extra key "pId".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ReadBlogActivity.class);
                intent.putExtra("pId",postId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The listener stays attached until the holder is bound again or recycled, so it runs once
     * with the current data and again on every later change to the post. Each run writes into the
     * holder passed here and overwrites the shared post fields.
     */
    private void getPostInfo(SavedBlogViewHolder holder, String postId) {


        holder.listeners.add(postRef.child(postId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Each child below is optional. A missing one leaves its view as it was, which on
                // a reused row may be a value from an earlier post.
                if (snapshot.exists()) {

                    if (snapshot.hasChild("postTitle")) {
                        postTitle = snapshot.child("postTitle").getValue(String.class);
                        holder.titleTv.setText(postTitle);

                    }

                    if (snapshot.hasChild("postBlogContent")) {
                        postBlogContent = snapshot.child("postBlogContent").getValue(String.class);
                        // Parses twice: the first pass decodes entities into plain text, and the
                        // second renders that text as markup. For example, "&lt;b&gt;Hi&lt;/b&gt;"
                        // becomes "<b>Hi</b>", which then shows as a bold "Hi".
                        String text = Html.fromHtml(postBlogContent).toString();
                        Spanned desc = Html.fromHtml(text);
                        holder.blogContentTv.setText(desc);

                    }

                    if (snapshot.hasChild("postDate")) {
                        postDate = snapshot.child("postDate").getValue(String.class);
                        holder.dateTv.setText(postDate);
                    }

                    if (snapshot.hasChild("postTime")) {
                        postTime = snapshot.child("postTime").getValue(String.class);
                        holder.timeTv.setText(postTime);
                    }

                    if (snapshot.hasChild("postImage")) {
                        postImage = snapshot.child("postImage").getValue(String.class);


                        // An empty string sets the drawable directly without a network request.
                        // Any other value goes to Picasso, which shows the same drawable as a
                        // placeholder until the image loads.
                        if (postImage!=null && postImage.isEmpty())
                        {
                            holder.blogImageIv.setImageResource(R.drawable.temp_bg_rainbow);

                        }
                        else
                        {

                            Picasso.get().load(postImage).placeholder(R.drawable.temp_bg_rainbow).into(holder.blogImageIv);
                        }
                    }


                }
                else
                {
                    // The other views are emptied, so a reused row shows nothing of an earlier post.
                    holder.titleTv.setText("This post may have been deleted.");
                    holder.blogContentTv.setText("");
                    holder.dateTv.setText("");
                    holder.timeTv.setText("");
                    holder.blogImageIv.setImageResource(R.drawable.temp_bg_rainbow);
                }

            }

            // Read errors are ignored, so the row keeps whatever it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void showToast(String st) {
        Toast.makeText(context,st,Toast.LENGTH_SHORT).show();
    }

    /**
     * Releasing here means a row that has left the screen stops receiving changes for its old
     * post.
     */
    @Override
    public void onViewRecycled(@NonNull SavedBlogViewHolder holder) {
        super.onViewRecycled(holder);
        holder.listeners.removeAll();
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    public class SavedBlogViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv,blogContentTv,timeTv,dateTv;
        private ImageView blogImageIv,removeFromSaveIv;
        /**
         * There is one registry per holder. It is final, so registrations from successive binds
         * all go through the same object and can be released together.
         */
        private final ValueListeners listeners = new ValueListeners();

        public SavedBlogViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.tvTitle);
            blogContentTv = itemView.findViewById(R.id.tvDescription);
            blogImageIv = itemView.findViewById(R.id.imgPostIv);
            timeTv = itemView.findViewById(R.id.tvTime);
            dateTv = itemView.findViewById(R.id.tvDate);
        }
    }
}
