/*
 * Shows the signed-in user's drafts and keeps the list current. onCreateView inflates the layout
 * and runs init() before it starts the query. The query's listener goes through listeners so that
 * onDestroyView can remove it together with the view. Each snapshot rebuilds draftList and sets a
 * new DraftAdapter over it.
 */
package com.melvavik.project.blogitpro.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Adapter.DraftAdapter;
import com.melvavik.project.blogitpro.Model.DraftModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the drafts stored under Drafts for the signed-in user.
 */
public class DraftsFragment extends Fragment {
    /**
     * Set in onCreateView before init() looks up the RecyclerView inside it.
     */
    View view;

    private DatabaseReference draftRef;

    private String currentUserId;

    private FirebaseAuth mAuth;
    private RecyclerView draftRecyclerView;
    private DraftAdapter draftAdapter;
    private ArrayList<DraftModel> draftList;
    private final ValueListeners listeners = new ValueListeners();

    public DraftsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_drafts, container, false);
        // init() sets draftRef, currentUserId and the RecyclerView that the listener fills.
        init();
        // Created before displayAllDrafts, so the first callback never finds it null.
        draftList = new ArrayList<>();

        displayAllDrafts();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with listeners.add in displayAllDrafts, so the query listener goes away with
        // the view it fills. MainActivity replaces this fragment on every tab tap, so this runs
        // often.
        listeners.removeAll();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; getCurrentUser() is null otherwise.
        currentUserId = mAuth.getCurrentUser().getUid();
        draftRef = FirebaseDatabase.getInstance().getReference().child("Drafts");

        draftRecyclerView = view.findViewById(R.id.recyclerView);
        draftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that item changes never change its own size, so it
        // can skip a layout pass.
        draftRecyclerView.setHasFixedSize(true);
    }

    private void displayAllDrafts() {
        // This is a prefix range on uid: drafts whose uid equals currentUserId or starts with it
        // fall between startAt and endAt.
        Query query = draftRef.orderByChild("uid").startAt(currentUserId).endAt(currentUserId + "\uf8ff");
        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Every snapshot is the full result, so the list is rebuilt from empty.
                draftList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    draftList.add(ds.getValue(DraftModel.class));
                }
                // Set after the loop so that a result with no drafts also clears the screen.
                draftAdapter = new DraftAdapter(getActivity(), draftList);
                draftRecyclerView.setAdapter(draftAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
