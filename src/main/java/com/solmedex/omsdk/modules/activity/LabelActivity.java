/*
 * Lets the user pick an existing label or create a new one, and returns the chosen label to the
 * caller as an activity result. Labels are loaded once from the label DAO and shown in a
 * four-column grid through LabelAdapter. Selecting a label and adding a new one both finish with
 * RESULT_OK and the extras label_name and label_id. A long press inside the adapter enters delete
 * mode, and a tap on the root layout leaves it through exitEditMode. Back finishes without setting
 * a result, so the caller gets RESULT_CANCELED.
 */
package com.solmedex.omsdk.modules.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.LabelModel;
import com.solmedex.omsdk.modules.adapter.LabelAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelActivity extends Activity {

    private ImageView backButton;
    private EditText labelInput;
    private TextView addButton;
    private RecyclerView recyclerView;
    private LabelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_label);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        labelInput = (EditText) findViewById(R.id.edt_custom_label);
        addButton = (TextView) findViewById(R.id.tv_add_label);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_label);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Spreads a 15-pixel gap evenly across the 4 columns, so the divisor 4 must match the span
        // count above. With mod as the column, left = 15 - 15*mod/4 and right = 15*(mod+1)/4 in
        // integer math, which gives columns 0 to 3 left 15, 12, 8, 4 and right 3, 7, 11, 15. Each
        // inner gap is therefore 3+12, 7+8 or 11+4 = 15, and both outer edges are 15.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int position = parent.getChildAdapterPosition(view);
                final int mod = position % 4;
                final int space = 15;
                outRect.left = space - space * mod / 4 ;
                outRect.right = space * (mod + 1) / 4;
                // Top and bottom are both 15, so two rows stand 30 apart while the first and last
                // rows keep 15 from the edges.
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        LocalDataManager localDataManager = LocalDataManager.getInstance();
        // queryAll runs only here. The adapter keeps a reference to this list, so its deletions
        // change it directly and nothing reloads it.
        List<LabelModel> labelModels = localDataManager.getLabelDao().queryAll();
        adapter = new LabelAdapter(this, labelModels);
        adapter.setListener(new LabelAdapter.LabelClickListener() {
            @Override
            public void onLabelSelected(LabelModel labelModel) {
                // Selecting a label returns the same two extras as the add path below, so the
                // caller can handle both cases the same way.
                final Intent intent = new Intent();
                intent.putExtra("label_name", labelModel.getLabelName());
                intent.putExtra("label_id",labelModel.getLabelID());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before both checks, so input made only of spaces counts as
                // empty and surrounding spaces cannot create a second copy of a name.
                final String labelName = labelInput.getText().toString().trim();
                if (StringUtils.isEmpty(labelName)) {
                    ToastUtils.showShortToast(LabelActivity.this, "请输入自定义标签名");
                    return;
                }
                // The duplicate check looks for a stored record whose label_name column equals the
                // trimmed name.
                final Map<String, Object> conditions = new HashMap<>();
                conditions.put("label_name",labelName);
                if (LocalDataManager.getInstance().getLabelDao().hasRecord(conditions)){
                    ToastUtils.showShortToast(LabelActivity.this,"该标签已存在");
                    return;
                }
                final LabelModel labelModel = new LabelModel();
                labelModel.setLabelID(FileNameUtil.generateId());
                labelModel.setLabelName(labelName);
                // A result is returned only when insert reports success. On failure the screen
                // stays open with the typed text kept, so the user can try again.
                if (LocalDataManager.getInstance().getLabelDao().insert(labelModel)){
                    final Intent intent = new Intent();
                    intent.putExtra("label_name", labelModel.getLabelName());
                    intent.putExtra("label_id",labelModel.getLabelID());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(LabelActivity.this, "标签保存失败");
                }
            }
        });
        // A tap on the root layout turns off delete mode.
        findViewById(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.exitEditMode();
            }
        });
    }
}
