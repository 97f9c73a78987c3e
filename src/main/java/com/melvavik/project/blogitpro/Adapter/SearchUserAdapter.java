/*
 * Shows user search results, one row per uid, by reading each user's node under "Users" in the
 * Firebase Realtime Database. onBindViewHolder releases the holder's earlier listeners. It then
 * calls getUserDetails to register a listener for the row's uid, and sets a click that opens
 * OthersProfileActivity with that uid. onViewRecycled releases the listeners again.
 */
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
import com.melvavik.project.blogitpro.Model.UserModel;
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

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.SearchUserViewHolder> {

    private Context context;
    private ArrayList<UserModel> userList;

    /**
     * These fields are package-private and shared by all rows, and each row's callback overwrites
     * them. The views are set from the freshly read value, so these fields never belong to one
     * row.
     */
    String username,fullname,profile_image;

    private DatabaseReference usersRef;
    FirebaseAuth mAuth;
    /**
     * Taken once at construction. It is null if no user was signed in then.
     */
    String currentUserId;

    public SearchUserAdapter(Context context, ArrayList<UserModel> userList) {
        this.context = context;
        this.userList = userList;

        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() !=null)
        {
            currentUserId = mAuth.getCurrentUser().getUid();

        }

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
    }

    public SearchUserAdapter() {
    }

    @NonNull
    @Override
    public SearchUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bloggers,parent,false);

        return new SearchUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchUserViewHolder holder, int position) {


        // This runs before getUserDetails and releases the registrations from the holder's
        // previous uid. Doing it afterwards would drop the new listener as well.
        holder.listeners.removeAll();
        String uid = userList.get(position).getUid();

        getUserDetails(holder,uid);

        // The lambda is created anew on each bind, so the captured uid follows the row through
        // reuse. It reaches OthersProfileActivity under the extra key "userId".
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(context, OthersProfileActivity.class);
            intent.putExtra("userId",uid);
            context.startActivity(intent);

        });

    }

    private void getUserDetails(SearchUserViewHolder holder, String uid) {

        // Stays attached after the first call, until the holder is bound again or recycled, so it
        // fires again whenever this user's node changes. Each run rewrites this holder and the
        // shared username, fullname and profile_image fields.
        holder.listeners.add(usersRef.child(uid), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // A missing user node changes nothing, so a reused row keeps the earlier user's
                // name and picture. A missing child likewise leaves its view as it was.
                if (snapshot.exists())
                {
                    if (snapshot.hasChild("username"))
                    {
                        username = snapshot.child("username").getValue(String.class);
                        holder.userNameTv.setText(username);
                    }

                    if (snapshot.hasChild("fullname"))
                    {
                        fullname = snapshot.child("fullname").getValue(String.class);
                        holder.fullnameTv.setText(fullname);
                    }

                    // The database key is "profileImage". An empty value shows R.drawable.user
                    // without a request. Any other value is loaded by Picasso, which shows the
                    // same drawable as a placeholder.
                    if (snapshot.hasChild("profileImage"))
                    {
                        profile_image = snapshot.child("profileImage").getValue(String.class);

                        if (profile_image!=null && profile_image.isEmpty())
                        {
                            holder.profileCv.setImageResource(R.drawable.user);

                        }else
                        {
                            Picasso.get().load(profile_image).placeholder(R.drawable.user).into(holder.profileCv);
                        }

                    }
                }

            }

            // Read errors are ignored, and the row keeps what it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull SearchUserViewHolder holder) {
        super.onViewRecycled(holder);
        holder.listeners.removeAll();
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * This delegates to the base adapter, which returns RecyclerView.NO_ID, so items have no
     * stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The base implementation returns 0, so every row shares one view type and the single layout
     * inflated in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class SearchUserViewHolder extends RecyclerView.ViewHolder{

        private RoundedImageView profileCv;
        private TextView userNameTv,fullnameTv;
        /**
         * There is one final registry per holder, so each bind's registrations can be released
         * together on rebind or recycle.
         */
        private final ValueListeners listeners = new ValueListeners();

        public SearchUserViewHolder(@NonNull View itemView) {
            super(itemView);

            profileCv = itemView.findViewById(R.id.profile_image);
            userNameTv = itemView.findViewById(R.id.username);
            fullnameTv = itemView.findViewById(R.id.fullname);
        }
    }
}
