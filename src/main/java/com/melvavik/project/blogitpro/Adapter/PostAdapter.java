/*
 * Displays blog posts in a RecyclerView and lets the reader like, save, comment on and open them,
 * and lets the author delete them, all through the Realtime Database. The constructor resolves the
 * Users, Likes, Posts, Saves and Comments references once. Each onBindViewHolder attaches live
 * listeners through the holder's ValueListeners and builds a fresh popup menu. It also wires click
 * handlers that either start single reads for the like and save toggles or open ReadBlogActivity,
 * CommentActivity or OthersProfileActivity by intent. Delete goes through a reused confirmation
 * dialog before deleteCurrentPost removes matching Posts entries. Most handlers compare against or
 * build keys from currentUserId, which is set only if a user was signed in when the adapter was
 * built.
 */
package com.melvavik.project.blogitpro.Adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.CommentActivity;
import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Activity.ReadBlogActivity;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Binds PostModel ids to item_fragment_home rows. The shown text, author, likes, saves and comment
 * count all come from Realtime Database listeners attached on each bind and removed when the row
 * is bound again or recycled.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder>{

    /**
     * Adapter-wide, so it holds the last count written by any row's comment listener. Each row
     * shows the value its own callback has just computed.
     */
    int countComments;

    /**
     * These flags are shared by every row. A click sets the flag, and the single read that the
     * click starts toggles once and then clears it.
     */
    private Boolean likeChecker = false;
    private Boolean saveChecker = false;

    private Context context;
    private ArrayList<PostModel> postList;
    FirebaseAuth mAuth;
    String currentUserId;
    /**
     * Overwritten by every row's post listener. Each callback writes its own holder's views right
     * after reading, so no row relies on these fields keeping their value.
     */
    private String postTitle, postBlogContent, postImage,  postDate, postTime;
    /**
     * Resolved once in the constructor and reused by every bind and every click handler.
     */
    private DatabaseReference usersRef, likesRef, postRef, saveRef, commentRef;

    /**
     * Leaves every field null, so binding, counting or clicking needs the two-argument
     * constructor.
     */
    public PostAdapter(){}
    public PostAdapter(Context context, ArrayList<PostModel> postList) {
        this.context = context;
        this.postList = postList;

        mAuth = FirebaseAuth.getInstance();

        if(mAuth.getCurrentUser() != null){
            // currentUserId stays null without a signed-in user. The listeners and click handlers
            // compare against it and build database keys from it.
            currentUserId = mAuth.getCurrentUser().getUid();
        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        likesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        saveRef = FirebaseDatabase.getInstance().getReference().child("Saves");
        commentRef = FirebaseDatabase.getInstance().getReference().child("Comments");
    }


    @NonNull
    @Override
    public PostAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_home, parent, false);
        return new PostAdapter.PostViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        // Drops the listeners tied to this holder's previous post before new ones are attached, so
        // old callbacks stop writing into a row that now shows a different post.
        holder.listeners.removeAll();
        //Getting Data
        String postId = postList.get(position).getPostId();
        String postUserId = postList.get(position).getPostUserId();

        //call function
        getPostInfo(holder, postId);
        getUserNameAndImage(holder, postUserId);
        // The Saves key is the post id followed directly by the user id, so post p1 and user u9
        // give p1u9, one entry per user per post.
        String userAndPostId = postId + currentUserId;

        // A new menu is built on every bind. Item ids 0, 1 and 2 equal their positions, which the
        // handlers below use both as item ids and as getItem indexes.
        PopupMenu popupMenu = new PopupMenu(context, holder.moreOptions);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "Edit");
        popupMenu.getMenu().add(Menu.NONE, 1, 1, "Delete");
        popupMenu.getMenu().add(Menu.NONE, 2, 2, "Save");
        // Keeps item 2's title in step with Saves for as long as the row stays bound.
        setSaveButtonStatus(holder, userAndPostId, popupMenu);

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            if(id==0){
                editCurrentPost();
            } else if(id == 1){
                showDeletePostDialog(postId);
            } else if(id == 2){
                saveChecker = true;
                // Reads all of Saves once. If this user is already marked under the key, the three
                // children are removed and the title becomes Save; otherwise they are written and
                // it becomes Saved, so each tap toggles.
                saveRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(saveChecker.equals(true)){
                            if(snapshot.child(userAndPostId).hasChild(currentUserId)){
                                saveRef.child(userAndPostId).child(currentUserId).removeValue();
                                saveRef.child(userAndPostId).child("UserId").removeValue();
                                saveRef.child(userAndPostId).child("postId").removeValue();
                                popupMenu.getMenu().getItem(2).setTitle("Save");
                            } else{
                                saveRef.child(userAndPostId).child(currentUserId).setValue(true);
                                saveRef.child(userAndPostId).child("UserId").setValue(currentUserId);
                                saveRef.child(userAndPostId).child("postId").setValue(postId);
                                popupMenu.getMenu().getItem(2).setTitle("Saved");
                            }
                            saveChecker = false;
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
            // Returning false reports the menu click as not consumed.
            return false;
        });

        // Edit is hidden in both branches. A non-author gets Edit and Delete hidden, with Save
        // left at its default visibility, while the author sees Delete and Save. The comparison
        // needs currentUserId set, so a signed-in user is required.
        holder.moreOptions.setOnClickListener(view -> {
            if(!currentUserId.equals(postUserId)){
                popupMenu.getMenu().getItem(0).setVisible(false);
                popupMenu.getMenu().getItem(1).setVisible(false);
            } else {
                popupMenu.getMenu().getItem(0).setVisible(false);
                popupMenu.getMenu().getItem(1).setVisible(true);
                popupMenu.getMenu().getItem(2).setVisible(true);
            }
            popupMenu.show();
        });

        setLikeButtonStatus(holder, postId);

        //getting total comments
        holder.listeners.add(commentRef.orderByChild("pid")
                .startAt(postId)
                .endAt(postId+"\uf8ff"),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            // getChildrenCount gives the number of matched comments, so three
                            // matches show 3.
                            countComments = (int) snapshot.getChildrenCount();
                            holder.commentNumberTv.setText(""+countComments);
                        }
                        else{
                            // With no match the count is set to 0 explicitly, rather than left
                            // showing a number from a post this row displayed before.
                            holder.commentNumberTv.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Each tap reads the whole Likes node once. It removes this user's entry under the post if
        // present, or sets it to true otherwise. The live listener from setLikeButtonStatus then
        // redraws the heart and count.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeChecker = true;

                likesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(likeChecker.equals(true)){
                            if(snapshot.child(postId).hasChild(currentUserId)){
                                likesRef.child(postId).child(currentUserId).removeValue();
                                likeChecker = false;
                            } else{
                                likesRef.child(postId).child(currentUserId).setValue(true);
                                likeChecker = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        //Handle Click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReadBlogActivity.class);
                intent.putExtra("pId", postId);
                context.startActivity(intent);
            }
        });

        holder.usernameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile only for someone else's post; tapping one's own name
                // does nothing.
                if(!currentUserId.equals(postUserId)){
                    Intent intent = new Intent(context, OthersProfileActivity.class);
                    intent.putExtra("userId", postUserId);
                    context.startActivity(intent);
                }
            }
        });

        // The profile picture behaves exactly like the name above.
        holder.userImageCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!currentUserId.equals(postUserId)){
                    Intent intent = new Intent(context, OthersProfileActivity.class);
                    intent.putExtra("userId", postUserId);
                    context.startActivity(intent);
                }
            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("postId", postId);
                context.startActivity(intent);
            }
        });

        // The comment icon and the comment count both open CommentActivity for this post.
        holder.commentNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("postId", postId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Each bind attaches a listener that writes to the holder it was given, until the holder's
     * listeners are removed.
     */
    private void getPostInfo(PostViewHolder holder, String postId) {
        holder.listeners.add(postRef.child(postId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // Each field is applied only when its child exists, so a missing child leaves
                    // that view with whatever it held before.
                    if(snapshot.hasChild("postTitle")){
                        postTitle = snapshot.child("postTitle").getValue(String.class);
                        holder.titleTv.setText(postTitle);
                    }
                    if(snapshot.hasChild("postBlogContent")){
                        postBlogContent = snapshot.child("postBlogContent").getValue(String.class);
                        // Parsed as HTML twice: escaped entities first become tags, which the
                        // second pass renders, so &lt;i&gt;x&lt;/i&gt; shows an italic x.
                        holder.blogContentTv.setText(Html.fromHtml(Html.fromHtml(postBlogContent).toString()));
                    }
                    if(snapshot.hasChild("postDate")){
                        postDate = snapshot.child("postDate").getValue(String.class);
                        holder.dateTv.setText(postDate);
                    }
                    if(snapshot.hasChild("postTime")){
                        postTime = snapshot.child("postTime").getValue(String.class);
                        holder.timeTv.setText(postTime);
                    }
                    if(snapshot.hasChild("postImage")){
                        postImage = snapshot.child("postImage").getValue(String.class);
                        // An empty string sets temp_bg_rainbow directly without calling Picasso.
                        // Any other value, including null, goes to Picasso with the same drawable
                        // as placeholder.
                        if(postImage != null && postImage.isEmpty()){
                            holder.blogImageIv.setImageResource(R.drawable.temp_bg_rainbow);
                        } else{
                            Picasso.get()
                                    .load(postImage)
                                    .placeholder(R.drawable.temp_bg_rainbow)
                                    .into(holder.blogImageIv);
                        }

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Keeps the row's author name and picture live from Users/userId. An empty profileImage shows
     * the user drawable directly; anything else loads through Picasso with that drawable as
     * placeholder.
     */
    private void getUserNameAndImage(PostViewHolder holder, String userId) {
        holder.listeners.add(usersRef.child(userId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.hasChild("username")) {
                        String userName = snapshot.child("username").getValue(String.class);
                        holder.usernameTv.setText(userName);
                    }
                    if (snapshot.hasChild("profileImage")) {
                        String userImage = snapshot.child("profileImage").getValue(String.class);
                        if (userImage != null && (userImage.isEmpty())) {
                            holder.userImageCv.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get()
                                    .load(userImage)
                                    .placeholder(R.drawable.user)
                                    .into(holder.userImageCv);
                        }
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Adapter-wide like countComments; each callback sets it and shows it at once.
     */
    int countLikes;
    /**
     * Listens to the whole Likes node, so a like on any post reruns this for every bound row. The
     * count is the number of children under the post: Likes/p1 holding u1 and u2 shows 2, with a
     * filled heart when u1 is the reader.
     */
    private void setLikeButtonStatus(PostViewHolder holder, String pid){
        holder.listeners.add(likesRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.child(pid).hasChild(currentUserId)){
                    countLikes = (int) snapshot.child(pid).getChildrenCount();
                    holder.likeButton.setImageResource(R.drawable.icon_heart_like);
                } else{
                    countLikes = (int) snapshot.child(pid).getChildrenCount();
                    holder.likeButton.setImageResource(R.drawable.icon_heart_unlike);
                }
                holder.likesTv.setText(Integer.toString(countLikes));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Also listens to all of Saves, looking under the combined post-and-user key, and retitles
     * menu item 2 as Saved or Save.
     */
    private void setSaveButtonStatus(PostViewHolder holder, String pid, PopupMenu popupMenu){
        holder.listeners.add(saveRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.child(pid).hasChild(currentUserId)){
                    popupMenu.getMenu().getItem(2).setTitle("Saved");
                } else{
                    popupMenu.getMenu().getItem(2).setTitle("Save");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private AlertDialog dialogDeletePost;
    private String deletePostId;
    private void showDeletePostDialog(String postId) {
        // The dialog and its button handlers are created only on the first call and reused on
        // later calls, so Yes deletes the post kept from the latest call.
        deletePostId = postId;
        if(dialogDeletePost == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Inflated with no parent because the dialog supplies the window that holds this view.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_dialog_delete,
                            null);
            builder.setView(view);

            dialogDeletePost = builder.create();
            if (dialogDeletePost.getWindow() != null){
                // A transparent window means only the inflated layout's own background is
                // drawn.
                dialogDeletePost.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView imageView = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.message);
            TextView yesBtn = view.findViewById(R.id.yes_btn);
            TextView noBtn = view.findViewById(R.id.no_btn);

            imageView.setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.icon_delete,
                    null
            ));
            title.setText("Delete");
            message.setText("Are you sure you want to delete?");
            yesBtn.setText("Yes");
            noBtn.setText("No");

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteCurrentPost(deletePostId);
                    dialogDeletePost.dismiss();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDeletePost.dismiss();
                }
            });
        }
        dialogDeletePost.show();
    }

    /**
     * Only shows an Edit Blog toast and changes no data.
     */
    private void editCurrentPost() {
        showToast("Edit Blog");
    }

    /**
     * Shows a progress dialog, then removes each Posts child whose postId field equals the id. The
     * toast and the dismissal follow once the read returns, even when nothing matched.
     */
    private void deleteCurrentPost(String postId) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Deleting Blog...");
        pd.show();

        // Matches on the stored postId field rather than on the child key, so every child carrying
        // that field value is found.
        Query query = FirebaseDatabase.getInstance().getReference("Posts").orderByChild("postId").equalTo(postId);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()){
                    ds.getRef().removeValue();
                }
                Toast.makeText(context, "Blog Deleted", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, since the adapter keeps the same reference.
        return postList.size();
    }

    @Override
    public void onViewRecycled(@NonNull PostViewHolder holder) {
        // A recycled row may sit unused for a while, so its listeners are dropped here rather than
        // at its next bind.
        super.onViewRecycled(holder);
        holder.listeners.removeAll();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder{

        private TextView titleTv, blogContentTv, usernameTv, timeTv, dateTv, commentNumberTv, likesTv;
        private ImageView blogImageIv, likeButton, commentButton, moreOptions;
        private CircleImageView userImageCv;
        /**
         * One listener set per holder, created with it and reused across binds; onBindViewHolder
         * and onViewRecycled clear it.
         */
        private final ValueListeners listeners = new ValueListeners();

        /**
         * Looks up each view once per holder. The ids tvTitle, tvDescription, tvTime, tvDate and
         * imgPostIv are the same ones the draft rows use.
         */
        public PostViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv= itemView.findViewById(R.id.tvTitle);
            blogContentTv = itemView.findViewById(R.id.tvDescription);
            blogImageIv = itemView.findViewById(R.id.imgPostIv);
            usernameTv = itemView.findViewById(R.id.tvUserName);
            userImageCv = itemView.findViewById(R.id.profile_image_cv);
            timeTv = itemView.findViewById(R.id.tvTime);
            dateTv = itemView.findViewById(R.id.tvDate);
            likeButton = itemView.findViewById(R.id.likeBtn);
            commentButton = itemView.findViewById(R.id.icon_comment);
            commentNumberTv = itemView.findViewById(R.id.text_comment_number);
            likesTv = itemView.findViewById(R.id.likeTv);
            moreOptions = itemView.findViewById(R.id.more_options);
        }
    }
}
