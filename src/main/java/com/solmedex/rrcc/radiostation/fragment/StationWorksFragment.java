/*
 * A fragment that lists one radio station's works, or its topics when typeId is "000", in a paged
 * RecyclerView with a count header and a footer. onCreate reads the type id and station model from
 * the arguments, and initViews builds the list and loads page 1. loadData asks the presenter for
 * the current page, and the results come back through showWorks or showSpecialTopics. Those
 * methods clear the list on page 1 and append on later pages, and scrolling to the end requests
 * the next page. The page-1 result is saved as JSON in ACache on stop and shown again before a
 * request on the first load or when offline. EventBus events switch the sub-category or mark the
 * station as unplayable.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.ACache;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;
import com.solmedex.rrcc.radiostation.StationWorksActivity;
import com.solmedex.rrcc.radiostation.adapter.SpecialTopicAdapter;
import com.solmedex.rrcc.radiostation.adapter.WorksAdapter;
import com.solmedex.rrcc.radiostation.mvp.RadioStationRepository;
import com.solmedex.rrcc.radiostation.mvp.RadioStationRepositoryImpl;
import com.solmedex.rrcc.radiostation.mvp.RadioStationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationWorksFragment extends BaseFragment implements RadioStationView{


    private Context context;
    private int type = 0;
    private String stationId="";
    private String listKey="";
    private String typeId = "";
    private String keyword = "";
    RadioStationModel stationModel;
    /**
     * Constructed with this fragment as the view, so loaded data returns through the
     * RadioStationView callbacks below.
     */
    private RadioStationRepository presenter = new RadioStationRepositoryImpl(this);

    /**
     * The data argument must not be null, because onCreate calls getId on it without checking.
     */
    public static StationWorksFragment newInstance(int type, String param2, RadioStationModel data) {
        StationWorksFragment fragment = new StationWorksFragment();
        Bundle args = new Bundle();
        args.putInt("param1", type);
        args.putString("param2", param2);
        args.putSerializable("param3", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("param1",0);
            typeId = getArguments().getString("param2","");
            stationModel=(RadioStationModel)getArguments().getSerializable("param3");
            // baseUrl starts as the station URL, and each item click later passes it through
            // processRadioStationUrl.
            stationId=stationModel.getId();
            baseUrl = stationModel.getUrl();
            // listKey can be null if the interface map lacks the key; loadData then returns
            // without making a request.
            if (typeId.equals("000")){ //专题
                listKey = stationModel.getInterfaceMap().get("subjectList");
            }else{
                listKey = stationModel.getInterfaceMap().get("resList");
            }
        }
        // Paired with the unregister in onDestroy, so ItemWrapper events reach onEvent for the
        // whole fragment lifetime.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }


    /**
     * The list that the adapter shares: pages returned by the presenter or read from the cache are
     * added to it, and it is cleared on page 1.
     */
    private List<Object> items;
    private BaseQuickAdapter adapter;
    TextView countText;
    TextView emptyPromptView;
    /**
     * Holds the latest page-1 bean, which onStop writes to ACache.
     */
    private Object cachedData;
    @BindView(R.id.rv_movie)
    RecyclerView rvMovie;
    private RecyclerView.ItemDecoration itemDecoration;
    @Override
    public void initViews() {
        context = getActivity();
        items = new ArrayList<>();

        // Left-side padding of 10 dp with no top padding; the item decoration adds 10 dp below
        // every item.
        rvMovie.setHasFixedSize(true);
        rvMovie.setItemAnimator(new DefaultItemAnimator());
        View emptyView = LayoutInflater.from(context).inflate(R.layout.courseware_list_empty, null);

        emptyPromptView = (TextView) emptyView.findViewById(R.id.tv_prompt);
        emptyPromptView.setText(R.string.empty_prompt_works);

        rvMovie.setPadding(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(0), ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10));
        itemDecoration = new RecyclerView.ItemDecoration(){

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = ScreenUtils.dpToPx(context, 10);
            }
        };
        rvMovie.addItemDecoration(itemDecoration);
        rvMovie.setLayoutManager(new LinearLayoutManager(context));
        // Uses the same "000" test as onCreate, so the adapter type always matches the list key
        // that loadData requests.
        if (typeId.equals("000")){
            adapter = new SpecialTopicAdapter(R.layout.item_station_works_special_topic, items);
            emptyPromptView.setText(R.string.empty_prompt_topic);
        } else {
            adapter = new WorksAdapter(R.layout.item_station_works, items);
        }
        adapter.setEmptyView(emptyView);

        View headView = View.inflate(getActivity(), R.layout.head_movie, null);
        View footView = View.inflate(getActivity(), R.layout.foot_works, null);
        countText = (TextView) headView.findViewById(R.id.tv_count);
        countText.setText(R.string.none_my_movie);
        adapter.addHeaderView(headView);
        // With false, the empty view is shown without the header, so the count text is hidden
        // while the list is empty.
        adapter.setHeaderAndEmpty(false);
        adapter.setFooterView(footView);
        rvMovie.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                //item点击
                baseUrl= BaseUrlManager.processRadioStationUrl(baseUrl);
                if (typeId.equals("000")){
                    String url = baseUrl+ ((RadioStaionSpecialTopicListBean.SpecialTopic) items.get(position)).h5url;
                    String topicName = ((RadioStaionSpecialTopicListBean.SpecialTopic) items.get(position)).subject_name;
                    // The station's stored map supplies the token; when it is absent an empty
                    // token parameter is still appended, so a URL ending "?a=1" becomes
                    // "?a=1&token=".
                    Map map= SpUtils.readData(context,stationModel.getId());
                    if(map!=null&&map.get("token")!=null){
                        url+="&token="+map.get("token");
                    }else{
                        url+="&token=";
                    }
                    Intent intent = new Intent(context, RadioStationDetailActivity.class);
                    intent.putExtra("data_url", url);
                    intent.putExtra("title", topicName);
                    intent.putExtra("data", stationModel);
                    intent.putExtra("type",1);
                    context.startActivity(intent);
                } else {
                    String url = baseUrl+ ((RadioStationWorksListBean.WorksInfo) items.get(position)).play_uri;
                    String accompTitle = ((RadioStationWorksListBean.WorksInfo) items.get(position)).res_name;
                    String resId = ((RadioStationWorksListBean.WorksInfo) items.get(position)).res_id;
                    String res_type = ((RadioStationWorksListBean.WorksInfo) items.get(position)).res_type;
                    // Case-insensitive: types h, u and w open in the web detail screen with a
                    // token, like topics, and any other type opens the player screen using the
                    // resource and station ids.
                    if ("h".equalsIgnoreCase(res_type)||"u".equalsIgnoreCase(res_type) || "w".equalsIgnoreCase(res_type)){
                        Map map=SpUtils.readData(context,stationModel.getId());
                        if(map!=null&&map.get("token")!=null){
                            url+="&token="+map.get("token");
                        }else{
                            url+="&token=";
                        }

                        Intent intent = new Intent(context, RadioStationDetailActivity.class);
                        intent.putExtra("data_url", url);
                        intent.putExtra("title", accompTitle);
                        intent.putExtra("data", stationModel);
                        intent.putExtra("type",1);
                        context.startActivity(intent);
                        return;
                    } else{
                        TalkingDataConstants.onEvent(hostActivity,"作品播放页","播放作品");
                        Intent intent = new Intent(context,StationWorksActivity.class);
                        intent.putExtra("res_id",resId);
                        intent.putExtra("radio_station_id",stationModel.getId());
                        intent.putExtra("radioName",stationModel.getName());
                        intent.putExtra("res_type",res_type);
                        context.startActivity(intent);
                    }
                }
            }
        });

        rvMovie.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The layout's item count includes the header and footer, so the test passes once
                // the last row is visible while scrolling down. loadingMore blocks repeat requests
                // until a show method clears it.
                if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 1 && dy > 0 && !loadingMore) {
                    loadingMore = true;
                    //获取下一页数据
                    page++;
                    loadData();
                }
            }
        });


        // Resets to the first page, so showWorks or showSpecialTopics replace the list rather than
        // append to it.
        page = 1;
        loadData();

    }

    private int page = 1;
    /**
     * Only the topic request uses this value; the works request is not given a page size.
     */
    private int pageSize = 10;
    /**
     * When this is set by an event, it replaces the default label in the works count header.
     */
    private String secondTypeName = "";
    private String secondTypeId = "";
    private String baseUrl = "";
    private boolean loadingMore = false;
    /**
     * True only until readCachedList first runs, which lets the cache be shown once even when the
     * network is up.
     */
    private boolean firstLoad=true;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_works;
    }

    @Override
    public void showWorks(RadioStationWorksListBean.DataBean bean) {
        if (loadingMore) {
            loadingMore = false;
        }
        // On page 1 the list is replaced, and this bean becomes the one onStop caches. On later
        // pages the items are appended. bean.list is read without a null check.
        if (page == 1) {
            items.clear();
            cachedData = bean;
        }
        if (bean.list.size() > 0) {
            items.addAll(bean.list);
        }
        adapter.notifyDataSetChanged();
        // Example: with second type name "Pop" and a total of 12, the header reads "Pop (12)".
        if (!secondTypeName.equals("")){
            countText.setText(secondTypeName + " ("+ bean.total+")");
        } else {
            countText.setText("作品数 (" + bean.total + ")");
        }

    }

    @Override
    public void showSpecialTopics(RadioStaionSpecialTopicListBean.DataBean bean) {
        // A null or empty result leaves the count text untouched. On page 1 the list is still
        // cleared and the adapter notified.
        if (loadingMore) {
            loadingMore = false;
        }
        if (page==1){
            items.clear();
            cachedData=bean;
            adapter.notifyDataSetChanged();
        }
        if (bean!=null&&bean.list.size()>0){
            items.addAll(bean.list);
            adapter.notifyDataSetChanged();
            // Updated only when the page has items, so a later empty page keeps the earlier total.
            countText.setText("专题数 (" + bean.total + ")");
        }

    }

    @Override
    public void showStationView(RadioStationViewInfoByIdBean.DataBean bean) {

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showStations(List<RadioStationModel> stationModelList, boolean showPlayer) {

    }

    @Override
    public void showCache(Map<String, ?> map) {

    }

    @Override
    public void showFollowState(boolean showPlayer, boolean following) {

    }

    @Override
    public void showOnAir() {

    }

    @Override
    public void showOffAir() {

    }

    @Override
    public void onStop() {
        // Runs before super so the page-1 bean is persisted on every stop. Topics pass 1, so the
        // key matches the topic read; others build it from typeId or secondTypeId.
        cacheList(typeId.equals("000")?1:0,cachedData);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ItemWrapper wrapper)
    {
        // Type 1 switches the sub-category and type 6 marks the station unplayable; other types
        // are ignored.
        int actionId = wrapper.getType();
        switch (actionId) {
            case 1:
                HashMap hashMap = (HashMap) wrapper.getData();
               // Only the fragment whose typeId matches reacts. It reloads from page 1, so
               // showWorks then replaces the current list.
               if (((String)hashMap.get("type_id")).equals(typeId)){
                   secondTypeName = (String) hashMap.get("second_type_name");
                   secondTypeId = (String) hashMap.get("second_type_id");
                   page=1;
                   loadData();
               }
               break;
            //不可播放标识
            case 6:
                // Clearing the list shows the empty view, which now displays the unplayable
                // prompt.
                items.clear();
                adapter.notifyDataSetChanged();
                emptyPromptView.setText(R.string.prompt_station_unable);
                break;
            default:
                break;
        }
    }


    private void loadData(){
        // A station whose Is_sj value is "0" only shows the unplayable prompt, and no request is
        // made.
        if(stationModel.getIs_sj().equals("0")){
            emptyPromptView.setText(R.string.prompt_station_unable);
            return;
        }
        if (listKey==null){
            return;
        }
        // Runs before each request so the presenter uses this station's base URL.
        BaseUrlManager.resetRadioStationBaseUrl(stationId);
        if (typeId.equals("000")){
            // The cache is read before the request, so cached rows show first and the network
            // reply then replaces them on page 1.
            readCachedList(1);
            presenter.loadSpecialTopics(stationId, listKey, page, pageSize);
        }else{
            // A selected second-level type takes priority over the fragment's own typeId as the
            // category filter.
            if (!secondTypeId.equals("")) {
                readCachedList(0);
                presenter.loadStationWorks(stationId, listKey, secondTypeId,keyword,"",page,baseUrl);
            }else {
                readCachedList(0);
                presenter.loadStationWorks(stationId, listKey, typeId, keyword,"",page, baseUrl);
            }
        }
    }


    private void cacheList(int type, Object data) {
        // Writes only when page is 1 at the time of the call, so after more pages have loaded
        // nothing is cached on stop.
        if (data!=null&&page==1) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json= gson.toJson(data);
            String cacheKey="";
            if (type==1){
                cacheKey = "station_topic_" + stationModel.getId();
            }else{
                // Example: with station id "5" and typeId "12" the key is station_topic_5_12; a
                // secondTypeId of "34" changes it to station_topic_5_34. The same keys are used in
                // readCachedList.
                cacheKey = "station_topic_" + stationModel.getId()+"_"+typeId;
                if(!secondTypeId.equals("")) {
                    cacheKey = "station_topic_" + stationModel.getId()+"_"+secondTypeId;
                }
            }
            ACache.get(context).put(cacheKey,json);
            LogUtil.e("acache_write_list:"+json);
        }
    }

    // Shows the cached first page; with a connection only on the first load.
    private void readCachedList(int type) {
        // With a connection, only the first call gets past this check. Without one, every page-1
        // load shows the cache again.
        if (NetworkUtils.hasNet(context)&&!firstLoad){
            return;
        }
        // Cleared before the page check, so a first call on a later page also uses up the
        // first-load read.
        firstLoad=false;
        if (page!=1){
            return;
        }
        String cacheKey="";
        String json;
        if(type==1){
            ACache aCache = ACache.get(context);
            cacheKey = "station_topic_" + stationModel.getId();
            json = aCache.getAsString(cacheKey);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Gson returns null when the key has no stored string, and the list is then cleared
            // instead of shown.
            RadioStaionSpecialTopicListBean.DataBean bean=gson.fromJson(json, RadioStaionSpecialTopicListBean.DataBean.class);
            if(bean==null){
                items.clear();
                adapter.notifyDataSetChanged();
                return ;
            }
            // Sends the cached bean through the normal display path, so page-1 replacement and
            // cachedData work just as they do for network data.
            showSpecialTopics(bean);
        }else{
            ACache aCache = ACache.get(context);
            cacheKey = "station_topic_" + stationModel.getId()+"_"+typeId;
            if(!secondTypeId.equals("")) {
                cacheKey = "station_topic_" + stationModel.getId()+"_"+secondTypeId;
            }
            json = aCache.getAsString(cacheKey);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            RadioStationWorksListBean.DataBean bean=gson.fromJson(json, RadioStationWorksListBean.DataBean.class);
            if(bean==null){
                items.clear();
                adapter.notifyDataSetChanged();
                return ;
            }
            showWorks(bean);
        }
        // Logs only when a cached bean was found and shown, since the null cases return earlier.
        LogUtil.e("acache_read_list:"+json);
    }
}
