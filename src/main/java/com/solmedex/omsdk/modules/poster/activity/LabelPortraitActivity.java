/*
 * Lets the user pick a label from the locally stored list or create a new one, and returns that
 * label's name and id to the caller. Stored labels appear in a four-column grid, and tapping one
 * returns it. The add button trims the typed name, rejects an empty or already stored name,
 * inserts it with a new id and returns it the same way. Tapping the background layout makes the
 * adapter leave its edit mode.
 */
package com.solmedex.omsdk.modules.poster.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class LabelPortraitActivity extends AppCompatActivity{
    private ImageView backButton;
    private EditText labelInput;
    private TextView addButton;
    private RecyclerView labelList;
    private LabelAdapter labelAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_label_portrait);
        initViews();
    }

    private void initViews(){
        backButton  = (ImageView) findViewById(R.id.iv_back);
        labelInput = (EditText)findViewById(R.id.edt_custom_label);
        addButton = (TextView)findViewById(R.id.tv_add_label);
        labelList = (RecyclerView)findViewById(R.id.rcv_label);

        // The column count of 4 must match the %4 in the spacing decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(LabelPortraitActivity.this,4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        labelList.setLayoutManager(layoutManager);
        labelList.setHasFixedSize(true);
        labelList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int col = position %4;
                // The spacing keeps 15 at both grid edges and 15 between neighbouring columns.
                // Column by column, left/right is 15/3, 12/7, 8/11 and 4/15. For example, column
                // 0's right of 3 plus column 1's left of 12 gives 15, and column 2's right of 11
                // plus column 3's left of 4 also gives 15.
                outRect.left = 15-(col * 15)/4;

                outRect.right = ((col+1) * 15)/4;
                outRect.top = 15;
                outRect.bottom = 15;
            }
        });

        // All stored labels are read once on the UI thread during setup and handed to the adapter.
        List<LabelModel> labelmodelList = LocalDataManager.getInstance().getLabelDao().queryAll();
        labelAdapter = new LabelAdapter(LabelPortraitActivity.this,labelmodelList);
        labelAdapter.setListener(new LabelAdapter.LabelClickListener() {
            @Override
            public void onLabelSelected(LabelModel model) {
                // Returns the same label_name and label_id extras that the add path returns, so
                // the caller handles both the same way.
                Intent intent = new Intent();
                intent.putExtra("label_name",model.getLabelName());
                intent.putExtra("label_id",model.getLabelID());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        labelList.setAdapter(labelAdapter);

        // 事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty.
                String labelName = labelInput.getText().toString().trim();
                if (StringUtils.isEmpty(labelName)) {
                    ToastUtils.showShortToast(LabelPortraitActivity.this, "请输入自定义标签名");
                    return;
                }
                // The duplicate check uses the trimmed name under the label_name key. How it
                // matches is up to the DAO.
                Map<String, Object> map = new HashMap<>();
                map.put("label_name", labelName);
                if (LocalDataManager.getInstance().getLabelDao().hasRecord(map)) {
                    ToastUtils.showShortToast(LabelPortraitActivity.this, "该标签已存在");
                    return;
                }
                LabelModel labelModel = new LabelModel();
                labelModel.setLabelID(FileNameUtil.generateId());
                labelModel.setLabelName(labelName);
                // A result is returned only if the insert succeeds. On failure a toast shows and
                // the screen stays open, so the user can try again.
                if (LocalDataManager.getInstance().getLabelDao().insert(labelModel)) {
                    Intent intent = new Intent();
                    intent.putExtra("label_name", labelModel.getLabelName());
                    intent.putExtra("label_id", labelModel.getLabelID());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(LabelPortraitActivity.this, "标签保存失败");
                }
            }
        });
        // 退出编辑删除模式
        findViewById(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelAdapter.exitEditMode();
            }
        });
    }
}
