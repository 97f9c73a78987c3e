/*
 * Lists posts from the Posts node by users other than the signed-in one, hiding those where a
 * block entry links the two users, in a two-column staggered grid. A live Posts listener rebuilds
 * the list on each change and, per post by another user, starts a one-time read of the whole
 * Blocks node; each answer puts its post on top of the shared list and attaches a new adapter. The
 * loads counter makes answers from an older rebuild do nothing. Tapping the search bar or its icon
 * opens SearchActivity.
 */
package com.melvavik.project.blogitpro.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvavik.project.blogitpro.Activity.SearchActivity;
import com.melvavik.project.blogitpro.Adapter.SearchBlogAdapter;
import com.melvavik.project.blogitpro.Adapter.SearchUserAdapter;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.Model.UserModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class SearchFragment extends Fragment {
    View view;
    private DatabaseReference usersRef,postRef,readsRef, blockRef;

    private String currentUserId;

    private FirebaseAuth mAuth;
    private RecyclerView userRecyclerView, postRecyclerView;
    private ArrayList<UserModel> userList;
    private ArrayList<PostModel> postList;
    private SearchBlogAdapter postAdapter;
    private SearchUserAdapter recommendedUserAdapter;
    /**
     * Holds the live Posts listener so onDestroyView can detach it; the one-time Blocks reads are
     * not added here.
     */
    private final ValueListeners listeners = new ValueListeners();
    // Counts post loads, so Blocks answers for an older load add nothing.
    private int loads = 0;

    public SearchFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view =   inflater.inflate(R.layout.fragment_search, container, false);
        // init sets postRef, blockRef and currentUserId, which displayAllPosts reads, so it must
        // come first; postList must also exist before the listener can fire.
        init();
        postList = new ArrayList<>();
        Collections.reverse(postList);
        displayAllPosts();


        view.findViewById(R.id.search_relative_layout).setOnClickListener(view1 -> startActivity(new Intent(getActivity(),SearchActivity.class)));
        view.findViewById(R.id.icon_search).setOnClickListener(view1 -> startActivity(new Intent(getActivity(), SearchActivity.class)));

        return view;
    }

    private void displayAllPosts() {
        listeners.add(postRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Example: rebuild 1 sends its Blocks reads, then Posts changes, loads becomes 2
                // and the list is cleared; late answers carrying load 1 then fail the check below
                // and add nothing.
                final int load = ++loads;
                postList.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                    final PostModel postsObject = dataSnapshot.getValue(PostModel.class);
                    final String postUserId = postsObject.getPostUserId();
                    // Both orders of the two ids are checked, since either user may have blocked
                    // the other: poster p and current user c give keys pc and cp.
                    final String blockID1=postUserId+currentUserId;
                    final String blockID2 = currentUserId+postUserId;

                    // The user's own posts are skipped without any Blocks read.
                    if (!postUserId.equals(currentUserId)){
                        // Only show posts where neither user has blocked the other
                        blockRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (load != loads) {
                                    return;
                                }
                                // Posts answer oldest first, so each goes on top: newest first.
                                try {
                                    // The post is kept only when neither key exists as a direct
                                    // child of Blocks.
                                    if (!snapshot.child(blockID1).exists() && !snapshot.child(blockID2).exists()) {
                                        postList.add(0, postsObject);
                                        // A new adapter over the shared list is attached after
                                        // each addition, so the grid fills in as the answers come
                                        // back.
                                        postAdapter = new SearchBlogAdapter(getActivity(),postList);
                                        postRecyclerView.setAdapter(postAdapter);
                                    }
                                }catch (Exception e){
                                    // If the check throws, the post is still shown, placed on top
                                    // like the others.
                                    postList.add(0, postsObject);
                                    postAdapter = new SearchBlogAdapter(getActivity(),postList);
                                    postRecyclerView.setAdapter(postAdapter);
                                }
                            }

                            // A failed Blocks read adds nothing, so that post is left out of this
                            // rebuild.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }



                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled Posts listener shows the database error text as a short toast.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: the uid is read straight off getCurrentUser().
        currentUserId = mAuth.getCurrentUser().getUid();
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        readsRef = FirebaseDatabase.getInstance().getReference().child("Reads");
        blockRef = FirebaseDatabase.getInstance().getReference().child("Blocks");





        postRecyclerView = view.findViewById(R.id.blogs_recyclerView);

        postRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));


        postRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
}
