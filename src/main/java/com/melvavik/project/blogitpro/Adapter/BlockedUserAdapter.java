/*
 * Lists the accounts the signed-in user has blocked and lets them unblock each one. Each row's
 * model holds the blocked uid and the blocking uid. Binding reads the blocked user's record under
 * Users through a listener kept in the holder's ValueListeners, and the unblock button opens a
 * confirmation dialog. Confirming reads the Blocks node once and removes the fields of the entry
 * keyed by the blocked uid followed by the current uid. Listeners are removed on each rebind and
 * on recycling.
 */
package com.melvavik.project.blogitpro.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Model.BlockedUserModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BlockedUserAdapter extends RecyclerView.Adapter<BlockedUserAdapter.BlockedUserViewHolder> {

    private Context context;
    private ArrayList<BlockedUserModel> userList;
    FirebaseAuth mAuth;
    String currentUserId;

    /**
     * Shared by all rows and overwritten by each user callback; each row's views are set from the
     * values its own callback just read.
     */
    String profile_image, username, fullname;

    private DatabaseReference usersRef, blockRef;

    private AlertDialog dialogUnblockUser;

    /**
     * Leaves every field null; only the list constructor sets up the context, the list and the
     * database references.
     */
    public BlockedUserAdapter(){

    }

    public BlockedUserAdapter(Context context, ArrayList<BlockedUserModel> userList) {
        this.context = context;
        this.userList = userList;

        mAuth = FirebaseAuth.getInstance();
        // currentUserId stays null when no one is signed in; unblockUser uses it as a child key.
        if (mAuth.getCurrentUser() != null){
            currentUserId = mAuth.getCurrentUser().getUid();
        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        blockRef = FirebaseDatabase.getInstance().getReference().child("Blocks");

    }

    @NonNull
    @Override
    public BlockedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the blogger search row layout, whose button the holder relabels.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bloggers, parent,
                false);
        return new BlockedUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedUserViewHolder holder, int position) {

        // Drops the listeners left from the position this holder showed before, so only the new
        // user's data is written into it.
        holder.listeners.removeAll();
        String blockedUid = userList.get(position).getBlockedUid();
        String currentUid = userList.get(position).getCurrentUid();

        getUserDetails(holder, blockedUid);

        // The uids are captured per position, so each row's dialog acts on its own block entry.
        holder.unblockTv.setOnClickListener(view -> {
            showUnblockDialog(blockedUid, currentUid);
        });
    }

    // The dialog is built for each call so its buttons act on the chosen account
    private void showUnblockDialog(String blockedUid, String currentUid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_delete,
                null);
        builder.setView(view);

        // Kept in a field so the button handlers can dismiss it; each call replaces it with a new
        // dialog.
        dialogUnblockUser = builder.create();
        if (dialogUnblockUser.getWindow() != null) {
            dialogUnblockUser.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ImageView imageView = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView yesBtn = view.findViewById(R.id.yes_btn);
        TextView noBtn = view.findViewById(R.id.no_btn);

        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.icon_block, null));
        title.setText("Unblock");
        message.setText("Are you sure you want to unblock this account?");

        yesBtn.setText("Yes");
        noBtn.setText("No");

        // Dismisses right after starting the unblock; the removal itself happens later, in the
        // database callback.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unblockUser(blockedUid, currentUid);
                dialogUnblockUser.dismiss();

            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUnblockUser.dismiss();
            }
        });
        dialogUnblockUser.show();
    }

    private void unblockUser(String blockedUid, String currentUid) {
        // The entry key is the two uids joined with the blocked uid first; for example, "B" and
        // "A" give "BA", and only an entry stored under that exact key is found.
        String blockId = blockedUid + currentUid;

        // One read of the whole Blocks node, not only this entry.
        blockRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Removes only when the entry has a child named by the signed-in user's id. The
                // four children are removed one by one, and once none are left the entry no longer
                // exists in the database.
                if (snapshot.child(blockId).hasChild(currentUserId)){
                    blockRef.child(blockId).child(currentUserId).removeValue();
                    blockRef.child(blockId).child("blockedUid").removeValue();
                    blockRef.child(blockId).child("currentUid").removeValue();
                    blockRef.child(blockId).child("blockId").removeValue();
                }
            }

            // A cancelled read leaves the block in place and shows nothing to the user.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void getUserDetails(BlockedUserViewHolder holder, String blockedUid) {
        // This listener stays attached after the first read, until the holder is bound again or
        // recycled. It rewrites this holder whenever the user's record changes.
        holder.listeners.add(usersRef.child(blockedUid), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Each field is applied only when present, so a missing field leaves whatever
                    // text the reused view held before.
                    if (snapshot.hasChild("username")) {
                        username = snapshot.child("username").getValue(String.class);
                        holder.userNameTv.setText(username);
                    }

                    if (snapshot.hasChild("fullname")) {
                        fullname = snapshot.child("fullname").getValue(String.class);
                        holder.fullnameTv.setText(fullname);
                    }

                    if (snapshot.hasChild("profileImage")) {
                        profile_image = snapshot.child("profileImage").getValue(String.class);

                        // An empty image string shows the default user icon; any other value goes
                        // to Picasso, with the same icon as the placeholder while it loads.
                        if (profile_image != null && profile_image.isEmpty()) {
                            holder.profileCv.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get()
                                    .load(profile_image)
                                    .placeholder(R.drawable.user)
                                    .into(holder.profileCv);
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
    public void onViewRecycled(@NonNull BlockedUserViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaching here stops rows that have left the screen from receiving database updates.
        holder.listeners.removeAll();
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the base class defaults, so item ids are not stable and all rows share one view
        // type.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class BlockedUserViewHolder extends RecyclerView.ViewHolder{

        private RoundedImageView profileCv;
        private TextView userNameTv, fullnameTv, unblockTv;
        private final ValueListeners listeners = new ValueListeners();

        public BlockedUserViewHolder(@NonNull View itemView) {
            super(itemView);

            profileCv = itemView.findViewById(R.id.profile_image);
            userNameTv = itemView.findViewById(R.id.username);
            fullnameTv = itemView.findViewById(R.id.fullname);
            unblockTv = itemView.findViewById(R.id.button_unblock);

            // The layout's button is relabelled so the search row serves as an unblock row.
            unblockTv.setText("Unblock");
        }
    }
}
