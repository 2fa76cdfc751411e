/*
 * Shows a list of transition types as rows, each with a check icon and a name chip, and highlights
 * one row by its index. Callers fill the list with setTransitions and can highlight an entry by
 * value with selectTransition. Tapping a row's name moves the highlight, reports that transition
 * to the registered listener, and redraws every row. The selection is stored as a position, so
 * after setTransitions the same index stays highlighted even if a different transition is now
 * there.
 */
package com.solmedex.omsdk.modules.videomovie.transitions;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.omsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转场类型的选择adapter
 */
public class TransitionTypeAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setTransitions is called.
     */
    private List<EVideoTransitions> transitions = new ArrayList<>();
    private OnTransitionSelectedListener transitionSelectedListener;
    /**
     * Position of the highlighted row, starting at the first entry; an index past the end of the
     * list highlights nothing.
     */
    private int selectedIndex = 0;
    private Context context;

    public TransitionTypeAdapter( Context context ) {
        this.context = context;
    }

    /**
     * Matches by identity and stops at the first match, so with duplicates the earliest one wins;
     * if nothing matches, the selection and the rows stay unchanged.
     */
    public void selectTransition( EVideoTransitions transition ) {
        for ( int i = 0; i < transitions.size(); i++ ) {
            if ( transition == transitions.get( i ) ) {
                selectedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setTransitions( List<EVideoTransitions> transitions ) {
        // Keeps the caller's list reference rather than copying it, then redraws all rows.
        this.transitions = transitions;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent,
                                                       int viewType ) {
        View view =
                LayoutInflater.from( parent.getContext() ).inflate(
                        R.layout.om_item_transition_type, parent, false );
        return new TransitionTypeViewHolder( view );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position ) {
        final EVideoTransitions transition = transitions.get( position );
        TransitionTypeViewHolder viewHolder = ( TransitionTypeViewHolder ) holder;
        // Example: with selectedIndex 2, the third row gets the checked icon and a solid green
        // chip with white text, while every other row gets the unchecked icon and a green-bordered
        // chip with green text.
        if ( position == selectedIndex ) {
            viewHolder.checkIcon.setImageResource( R.mipmap.om_btn_vt_check );
        } else {
            viewHolder.checkIcon.setImageResource( R.mipmap.om_btn_vt_uncheck );
        }
        if ( position == selectedIndex ) {
            viewHolder.nameText.setBackgroundResource( R.drawable.om_round_green_bg );
            viewHolder.nameText.setTextColor( Color.parseColor( "#FFFFFF" ) );
        } else {
            viewHolder.nameText.setBackgroundResource( R.drawable.om_round_border_green );
            viewHolder.nameText.setTextColor( Color.parseColor( "#55be50" ) );
        }
        viewHolder.nameText.setText( transition.getName() );
        // Only the name chip takes taps. The index is updated before the listener runs, and the
        // full redraw afterwards clears the old highlight.
        viewHolder.nameText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                selectedIndex = position;
                if ( transitionSelectedListener != null ) {
                    transitionSelectedListener.onTransitionSelected( transition );
                }
                notifyDataSetChanged();
            }
        } );

    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    public void setTransitionSelectedListener(
            OnTransitionSelectedListener listener ) {
        this.transitionSelectedListener = listener;
    }

    @Override
    public int getItemViewType( int position ) {
        // Every row uses the same layout, so a single constant view type is enough.
        return 1;
    }

    class TransitionTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView nameText;

        public TransitionTypeViewHolder( View itemView ) {
            super( itemView );
            // Both views are looked up once here and reused whenever the holder is rebound.
            checkIcon = ( ImageView ) itemView.findViewById( R.id.iv_item );
            nameText = ( TextView ) itemView.findViewById( R.id.tv_item );

        }
    }

    public interface OnTransitionSelectedListener {

        public void onTransitionSelected( EVideoTransitions transition );
    }

}
