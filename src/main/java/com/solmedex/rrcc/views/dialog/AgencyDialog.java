/*
 * Shows a full-window picker for one of two option groups, chosen by selectionType: seven type
 * entries when it equals "type" ignoring case, otherwise five size entries. Callers set the group,
 * the preselected index and the listener before the dialog is first shown, because onCreate reads
 * them once. onCreate hides the other group and, through refreshSelection, highlights the current
 * entry and attaches this dialog as click handler. A click in onClick maps the view id to an
 * AgencyOption with a group-relative index and label, passes it to the listener and dismisses. The
 * indices overlap between groups, so getSelectionType tells a listener which group an index
 * belongs to.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solmedex.rrcc.R;

public class AgencyDialog extends Dialog implements View.OnClickListener{

    /**
     * Compared against "type" ignoring case; any other value, null included, selects the size
     * group.
     */
    private String selectionType = "type" ;
    /**
     * Group-relative index to highlight. Values outside 0-6 for the type group or 0-4 for the size
     * group highlight nothing, because refreshSelection falls to its default branch.
     */
    private int selectedIndex = 0 ;
    /**
     * Optional; when null, a click still dismisses the dialog but reports nothing.
     */
    private OnAgencySelectedListener listener ;

    public String getSelectionType() {
        return selectionType;
    }

    public void setListener(OnAgencySelectedListener listener) {
        this.listener = listener;
    }

    public AgencyDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only read in onCreate and refreshSelection, so a change after the dialog has been created
     * neither swaps the visible group nor redraws the highlight.
     */
    public void setSelectionType(String selectionType){
        this.selectionType = selectionType ;
    }

    /**
     * Takes the same index a listener received, so reopening with it highlights that entry again.
     * For example, index 2 in the size group marks tv_ag_size_3 and iv_ag_size_3.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index ;
    }

    @Override
    public void onClick(View view) {
        // The fields start at 0 and null, so a click on an id that no case matches reaches the
        // listener with those values.
        AgencyOption option = new AgencyOption() ;
        // Each group numbers its entries from 0, so the same index means different entries: the
        // type group runs 0-6 and the size group 0-4.
        switch (view.getId()) {
            case R.id.fl_ag_type_1://小学
                option.index = 0 ;
                option.label = "小学" ;
                break;
            case R.id.fl_ag_type_2://初中
                option.index = 1 ;
                option.label = "初中" ;
                break;
            case R.id.fl_ag_type_3://高中
                option.index = 2 ;
                option.label = "高中" ;
                break;
            case R.id.fl_ag_type_4://中高职
                option.index = 3 ;
                option.label = "中高职" ;
                break;
            case R.id.fl_ag_type_5://大学
                option.index = 4 ;
                option.label = "大学" ;
                break;
            case R.id.fl_ag_type_6://企业
                option.index = 5 ;
                option.label = "企业" ;
                break;
            case R.id.fl_ag_type_7://其他
                option.index = 6 ;
                option.label = "其他" ;
                break;
            case R.id.fl_ag_size_1://1～49人
                option.index = 0 ;
                option.label = "1～49人" ;
                break;
            case R.id.fl_ag_size_2://50~199人
                option.index = 1 ;
                option.label = "50～199人" ;
                break;
            case R.id.fl_ag_size_3://200~499人
                option.index = 2 ;
                option.label = "200～499人" ;
                break;
            case R.id.fl_ag_size_4://500~999人
                option.index = 3 ;
                option.label = "500～999人" ;
                break;
            case R.id.fl_ag_size_5://1000以上
                option.index = 4 ;
                option.label = "1000人以上" ;
                break;
            // Closes without calling the listener, so the caller keeps its previous selection.
            case R.id.fl_parent:
                dismiss();
                return;
            default:
                break;
        }
        // Called before dismiss, so the listener is notified while the dialog is still showing.
        if(null != listener){
            listener.onAgencySelected(option);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agency);
        // Hiding the unused group with GONE also keeps its entries from receiving taps, even
        // though refreshSelection registers all thirteen clickable views.
        if("type".equalsIgnoreCase(selectionType)){
            findViewById(R.id.ll_dialog_ag_type).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dialog_ag_size).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_dialog_ag_type).setVisibility(View.GONE);
            findViewById(R.id.ll_dialog_ag_size).setVisibility(View.VISIBLE);
        }

        ButterKnife.bind(this);

        // Both dimensions set to MATCH_PARENT make the layout span the whole window area.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        refreshSelection();
    }

    /**
     * Marks the preselected entry by recoloring its label and making its indicator image visible,
     * while the other entries keep their layout styling. It also clears the window background and
     * wires every entry plus fl_parent to onClick, so it has to run after setContentView, or
     * findViewById returns null.
     */
    private void refreshSelection(){
        if("type".equalsIgnoreCase(selectionType)){
            // The index picks the entry numbered one higher; for example, selectedIndex 3 colors
            // tv_ag_type_4 and shows iv_ag_type_4.
            switch (selectedIndex){
                case 0:
                    ((TextView)findViewById(R.id.tv_ag_type_1)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_1).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ((TextView)findViewById(R.id.tv_ag_type_2)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_2).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((TextView)findViewById(R.id.tv_ag_type_3)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_3).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ((TextView)findViewById(R.id.tv_ag_type_4)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_4).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((TextView)findViewById(R.id.tv_ag_type_5)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_5).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    ((TextView)findViewById(R.id.tv_ag_type_6)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_6).setVisibility(View.VISIBLE);
                    break;
                case 6:
                    ((TextView)findViewById(R.id.tv_ag_type_7)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_type_7).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }else {
            switch (selectedIndex){
                case 0:
                    ((TextView)findViewById(R.id.tv_ag_size_1)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_size_1).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ((TextView)findViewById(R.id.tv_ag_size_2)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_size_2).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((TextView)findViewById(R.id.tv_ag_size_3)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_size_3).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ((TextView)findViewById(R.id.tv_ag_size_4)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_size_4).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((TextView)findViewById(R.id.tv_ag_size_5)).setTextColor(Color.parseColor("#e04137"));
                    findViewById(R.id.iv_ag_size_5).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // An empty BitmapDrawable draws nothing, so the default dialog background is replaced and
        // only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        findViewById(R.id.fl_ag_type_1).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_2).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_3).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_4).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_5).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_6).setOnClickListener(this);
        findViewById(R.id.fl_ag_type_7).setOnClickListener(this);
        findViewById(R.id.fl_ag_size_1).setOnClickListener(this);
        findViewById(R.id.fl_ag_size_2).setOnClickListener(this);
        findViewById(R.id.fl_ag_size_3).setOnClickListener(this);
        findViewById(R.id.fl_ag_size_4).setOnClickListener(this);
        findViewById(R.id.fl_ag_size_5).setOnClickListener(this);
        findViewById(R.id.fl_parent).setOnClickListener(this);
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing AgencyDialog; onClick builds a
     * fresh one for each click.
     */
    public class AgencyOption {
        public int index ;
        public String label ;
    }

    /**
     * Receives the chosen entry; combine its index with getSelectionType to know which group it
     * came from.
     */
    public interface OnAgencySelectedListener{
        void onAgencySelected(AgencyOption option) ;
    }
}
