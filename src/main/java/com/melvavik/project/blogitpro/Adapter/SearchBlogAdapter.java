/*
 * Lists posts found by a search, filling each row from that post's node under "Posts" in the
 * Firebase Realtime Database. Binding first releases the holder's earlier listeners. getPostInfo
 * then registers a value listener for the row's post id, and a click opens ReadBlogActivity with
 * that id. Recycling a holder releases its listeners again. Every callback writes only to the
 * views of the holder it was handed.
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

public class SearchBlogAdapter extends RecyclerView.Adapter<SearchBlogAdapter.SearchBlogViewHolder> {

    private Context context;
    private ArrayList<PostModel> postList;

    /**
     * These are shared across rows and overwritten by every callback, so they describe whichever
     * post reported last. Each view is set from the value just read, never from these fields
     * later.
     */
    private String postTitle,postBlogContent,postDate,postTime,postImage,postUserId;

    private DatabaseReference postRef, usersRef;
    FirebaseAuth mAuth;
    /**
     * Read once when the adapter is built. It is null if nobody was signed in at that time.
     */
    private String currentUserId;

    public SearchBlogAdapter(Context context, ArrayList<PostModel> postList) {
        this.context = context;
        this.postList = postList;

        mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() != null) {
            currentUserId = mAuth.getCurrentUser().getUid();
        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");

    }

    public SearchBlogAdapter() {
    }


    @NonNull
    @Override
    public SearchBlogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_blogs,parent,false);

        return new SearchBlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchBlogViewHolder holder, int position) {


        // This must come before getPostInfo. It clears the registrations from the holder's
        // previous position, and doing it afterwards would also drop the listener for the new
        // post.
        holder.listeners.removeAll();
        String postId = postList.get(position).getPostId();

        getPostInfo(holder,postId);

        // The listener is replaced on each bind, so the captured postId always matches the row now
        // displayed. It is passed to ReadBlogActivity under the extra key "pId".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ReadBlogActivity.class);
                intent.putExtra("pId",postId);
                context.startActivity(intent);
            }
        });
    }

    private void getPostInfo(SearchBlogViewHolder holder, String postId) {


        // The listener remains attached until the holder is bound again or recycled, so it fires
        // once with the current data and then again on each change. Every run writes into this
        // holder and replaces the shared post fields.
        holder.listeners.add(postRef.child(postId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // When the post node does not exist, nothing is changed, so a reused row keeps
                // showing the earlier post's values. A missing child likewise leaves its own view
                // untouched.
                if (snapshot.exists()) {

                    if (snapshot.hasChild("postTitle")) {
                        postTitle = snapshot.child("postTitle").getValue(String.class);
                        holder.titleTv.setText(postTitle);

                    }

                    if (snapshot.hasChild("postBlogContent")) {
                        postBlogContent = snapshot.child("postBlogContent").getValue(String.class);
                        // The first pass decodes entities to text and the second renders that text
                        // as markup. For example, "&lt;i&gt;x&lt;/i&gt;" becomes "<i>x</i>", which
                        // then shows as an italic "x".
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


                        // An empty string sets the drawable directly, with no request. Any other
                        // value is handed to Picasso, which shows the same drawable as a
                        // placeholder while the image loads.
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
            }

            // Failures are ignored, and the row keeps its last content.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void showToast(String st) {
        Toast.makeText(context,st,Toast.LENGTH_SHORT).show();
    }

    /**
     * Releasing here stops a row that has gone off screen from receiving changes for a post it no
     * longer shows.
     */
    @Override
    public void onViewRecycled(@NonNull SearchBlogViewHolder holder) {
        super.onViewRecycled(holder);
        holder.listeners.removeAll();
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    public class SearchBlogViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv,blogContentTv,timeTv,dateTv;
        private ImageView blogImageIv;
        /**
         * This per-holder registry is final, so every bind's registrations go through one object
         * and can be released together.
         */
        private final ValueListeners listeners = new ValueListeners();

        public SearchBlogViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.tvTitle);
            blogContentTv = itemView.findViewById(R.id.tvDescription);
            blogImageIv = itemView.findViewById(R.id.imgPostIv);
            timeTv = itemView.findViewById(R.id.tvTime);
            dateTv = itemView.findViewById(R.id.tvDate);
        }
    }
}
