/*
 * Shows the teacher's contacts as an expandable list of groups, each holding the users whose type
 * matches the group's type. Group and user lists are read on a background thread, and the handler
 * then builds the adapter on the main thread. The adapter's constructor indexes the first position
 * of each letter and sorts users into groups. The int extra requestType picks the mode: with 0,
 * tapping a contact opens ChatActivity; with any other value, taps toggle contacts in
 * receiveUsers. In that case the "finish" button returns receiveUsers to the caller as the
 * activity result.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.bean.Keeper;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.bean.UserGroup;
import org.jalnetia.akhome.teacher.service.UserGroupService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.MyLetterListView;
import org.jalnetia.akhome.teacher.view.RoundedImageView;

/**
 * 教师端
 * 通讯录类
 * Describe 展示通讯录的父子列表
 */
@SuppressLint("HandlerLeak")
public class ContactActivity extends MyActivity {

    // 监听用户点击多个选项，最大值限定
    private static final int maxSize = 9999;

    // 字母索引
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    // 父列表
    private ExpandableListView expandableListView;

    // 侧边栏
    private MyLetterListView letterListView;

    // 子列表
    private ListView listview;

    // 适配器
    private MyExpandableListViewAdapter adapter;

    // 表头
    private TextView title;

    // Ui
    private View topLeft;
    private TextView topRight;
    private LinearLayout contactbtn;

    // 用户信息
    private List<UserGroup> userGroups = new ArrayList<UserGroup>();
    private List<User> users = new ArrayList<User>();

    // 联系人信息表
    private UserGroupService groupService;
    private UserService userService;

    // 图片加载工具
    private ImageLoader imageLoader;

    // 联系人图片显示配置
    private DisplayImageOptions options;

    // 请求类型
    private int requestType;

    // 选中列表
    private ArrayList<User> receiveUsers = new ArrayList<User>();

    /**
     * One listener shared by every row's image load, so a face fades in only the first time its
     * URI finishes loading.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        ImageView logo1 = (ImageView) findViewById(R.id.logo1);
        ImageView logo2 = (ImageView) findViewById(R.id.logo2);
        ImageView line1 = (ImageView) findViewById(R.id.bottomline1);
        ImageView line2 = (ImageView) findViewById(R.id.bottomline2);
        TextView txt1 = (TextView) findViewById(R.id.txt1);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        logo1.setImageResource(R.drawable.msg_unselected);
        line1.setVisibility(View.GONE);
        txt1.setTextColor(0xffaaaaaa);
        logo2.setImageResource(R.drawable.msg_contacts_selected);
        line2.setVisibility(View.VISIBLE);
        txt2.setTextColor(0xff2798fe);

        // 展开列表
        expandableListView = (ExpandableListView) findViewById(R.id.expendlist); // 初始化
        // 去掉原始的小三角形了关键就是这条代码
        expandableListView.setGroupIndicator(null);
        // Returning true consumes the group click, so the list neither expands nor collapses that
        // group.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                UserGroup group = userGroups.get(groupPosition);
                // Worked cases: with requestType 1 and a group of type "8888888888", the result is
                // true and the group stays shut; otherwise a group with 3 users gives false and
                // toggles normally, and an empty group gives true.
                return (requestType != 0 && group.getType().equals("8888888888")) ? true
                        : userGroups.get(groupPosition).getUserslist().size() > 0 ? false : true;
            }
        });
        // Picks chat navigation or selection toggling from requestType, which onCreate reads
        // before the data load starts.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // 点击子项的哪个
                User user = userGroups.get(groupPosition).getUserslist().get(childPosition);
                /**
                 * 消息发送界面(requestType为0)的时候：点击子项进行跳转
                 * 其他界面(requestType 非0)的时候：点击选中或清除
                 */
                if (requestType == 0) {
                    // The chosen user goes to the chat screen as an extra, and this screen
                    // finishes so Back does not return to the contact list.
                    Intent intent = new Intent();
                    intent.setClass(ContactActivity.this, ChatActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    finish();
                } else {
                    // Updates the tapped row's radio icon at once; getChildView redraws the same
                    // state from receiveUsers when rows are rebuilt.
                    ImageView radio = (ImageView) v.findViewById(R.id.radio);
                    User tmpusr = isContainsUser(receiveUsers, user);
                    if (tmpusr != null) {
                        receiveUsers.remove(tmpusr);
                        radio.setBackgroundResource(R.drawable.radio);
                    } else {
                        // 数据的最大值限定
                        if (receiveUsers.size() < maxSize) {
                            // A user is added only while the selection holds fewer than maxSize
                            // entries; past that limit the tap does nothing.
                            receiveUsers.add(user);
                            radio.setBackgroundResource(R.drawable.radio_checked);
                        }
                    }
                }
                // 返回 false，不消费点击事件
                return false;
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("联系人");

        title.setVisibility(View.VISIBLE);
        topLeft = findViewById(R.id.topbar_left_it);

        contactbtn = (LinearLayout) findViewById(R.id.submenu1);
        contactbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ContactActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // 实例化联系人服务
        groupService = new UserGroupService(this);
        userService = new UserService(this);

        // 得到请求传递过来的数据
        if (getIntent().getExtras() != null) {
            // Bundle.getInt gives 0 when the key is absent, so a caller that passes other extras
            // but no requestType gets the chat mode.
            requestType = getIntent().getExtras().getInt("requestType");
            if (requestType == 1) {
                // Only for requestType 1 does the caller's earlier selection replace the empty
                // list, so those contacts show as already checked.
                receiveUsers = (ArrayList<User>) getIntent().getExtras().getSerializable("receiveUsers");
            }
        }

        // 不是消息发送界面，需要设置“完成”按钮进行跳转
        topRight = (TextView) findViewById(R.id.topbar_right_text);
        // The "finish" button is shown and wired only in selection modes; in chat mode it keeps
        // its layout state.
        if (requestType != 0) {
            topRight.setText(this.getResources().getString(R.string.finish));
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 将选中的数据传递到上一个界面
                    Intent intent = new Intent();
                    // The whole selection list goes back through setResult, so the caller reads it
                    // in its activity result under the key "receiveUsers".
                    intent.putExtra("receiveUsers", receiveUsers);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // 加载数据
        loadData();
    }

    /**
     * 联系人是否在选中列表中
     *
     * @param Users 选中用户
     * @param user  当前用户
     */
    private User isContainsUser(ArrayList<User> Users, User user) {
        // Matches by uid, not by object identity, because users loaded again from the service are
        // new objects. It returns the stored instance so that remove() takes out that exact list
        // entry. It returns null when there is no match or the list is empty.
        for (int i = 0; i < Users.size(); i++) {
            User user1 = Users.get(i);
            if (user1.getUid().equals(user.getUid())) {
                return user1;
            }
        }
        return null;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Sets up the shared ImageLoader before the load starts, so the adapter can call
        // displayImage as soon as the handler creates it.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Ankang/Image");
        imageLoader = ImageLoader.getInstance();
        // The thread pool is three threads per stored core count; with the default of 1, that is 3
        // download threads.
        int CPU_CORE_NUM = Keeper.getInt(getApplicationContext(), "Key.CPU_CORE_NUM", 1, Keeper.PHONE_INFO);
        // Uses an eighth of the stored memory figure as the cache size in MB. For example, a
        // stored 64 gives 8, so the memory cache is 8 * 1024 * 1024 bytes. The default of 16 gives
        // 2 MB.
        int MEMORY_SIZE = Keeper.getInt(getApplicationContext(), "MEMORY_APP", 16, Keeper.PHONE_INFO) / 8;
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_head)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_head)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory() // 设置下载的图片是否缓存在内存中
                .cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
                .build();
        // The downloader is built with connect and read timeouts of 5 * 1024 and 20 * 1024
        // milliseconds.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(CPU_CORE_NUM * 3) // 图片下载线程数，ImageLoader将使用一个ExecutorService池的多个线程同时加载和显示图像
                .denyCacheImageMultipleSizesInMemory() // 防止下载图片缓存在内存时对应多个尺寸
                .memoryCache(new UsingFreqLimitedMemoryCache(MEMORY_SIZE * 1024 * 1024)) // 内存缓存
                .discCache(new UnlimitedDiscCache(cacheDir)) // 把图片缓存到磁盘上
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())// 指定图片名称生成的类
                .tasksProcessingOrder(QueueProcessingType.FIFO) // 设置任务处理顺序为先进先出
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1024, 20 * 1024))
                .defaultDisplayImageOptions(options) // 默认显示图片的配置
                .enableLogging() // 开启日志
                .build();
        // init() configures the ImageLoader singleton, so these settings apply to every screen
        // that uses it.
        imageLoader.init(configuration);
        // 加载数据
        DialogShow.showRoundProcessDialog(ContactActivity.this, "正在加载…");
        // The progress dialog stays up until the handler closes it when LoadDataRunnable posts its
        // message.
        new Thread(new LoadDataRunnable()).start();
    }

    /**
     * The Handler is created in a field initializer while the activity is built on the main
     * thread, so handleMessage runs on that thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭进度条
            DialogShow.closeDialog();
            // The adapter is created only after the background thread has replaced userGroups and
            // users, since its constructor fills the groups from them.
            onLoad();
            // 加载列表
            adapter = new MyExpandableListViewAdapter(ContactActivity.this);
            expandableListView.setAdapter(adapter);
        }
    };

    /**
     * 子列表单个项目 item
     */
    class ItemHolder {
        /**
         * Holds one child row's views. getChildView inflates a new row on every call, so the
         * holder is stored as a tag mainly for the dial button's click.
         */
        public RoundedImageView img;
        public TextView txt;
        public TextView txt2;
        public TextView tele;
        public ImageView teleimg;
        public ImageView radio;
    }

    /**
     * 父列表单个项目 group
     */
    class GroupHolder {
        /**
         * Holds a group row's views so a recycled convertView can skip findViewById; only txt and
         * img are filled.
         */
        public TextView txt;
        public ImageView img;
        public ImageView teleimg;
        public ImageView radio;
    }

    /**
     * 父列表适配器 ExpandableListViewAdapter
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        private Context context;

        /**
         * The constructor does all the data shaping, so the adapter must be built after both lists
         * are loaded.
         */
        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
            // 遍历存储索引标志，(偏移量)
            for (int i = 0; i < users.size(); i++) {
                String currentStr = users.get(i).getAlpha();
                // The first user is compared with " ", so it always opens a new letter run as long
                // as its alpha is not " ".
                String previewStr = (i - 1) >= 0 ? users.get(i - 1).getAlpha() : " ";
                if (!previewStr.equals(currentStr)) {
                    // Saves the flat position where each letter first starts, shifted by the
                    // number of groups. With 2 groups and users lettered A, A, B, this gives A at
                    // 2 and B at 4. A letter is saved once per run, so a later run of the same
                    // letter overwrites the earlier position.
                    alphaIndexer.put(currentStr, i + userGroups.size()); // 这一步就是保存字母索引
                }
            }
            // 按类型把联系人放入各自的分组
            for (int i = 0; i < userGroups.size(); i++) {
                // Checks every user against every group, so a user appears in each group whose
                // type equals theirs and in no group if none match. Each group's existing list is
                // appended to, not cleared.
                for (int j = 0; j < users.size(); j++) {
                    String currentType = users.get(j).getType();
                    if (currentType.equals(userGroups.get(i).getType())) {
                        userGroups.get(i).getUserslist().add(users.get(j));
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            return userGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            UserGroup group = userGroups.get(groupPosition);
            return group.getUserslist().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return userGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return userGroups.get(groupPosition).getUserslist().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are list positions; hasStableIds is true, so the view treats a position's id as
            // fixed while the data stays the same.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            // Inflates and caches a holder only when there is no row to reuse; a reused row
            // already carries its GroupHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, null);
                groupHolder = new GroupHolder();
                groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                groupHolder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // 分组展开、合并图标
            if (!isExpanded) {
                // A collapsed group shows the "up" drawable and an expanded one shows "down".
                groupHolder.img.setBackgroundResource(R.drawable.up);
            } else {
                groupHolder.img.setBackgroundResource(R.drawable.down);
            }
            groupHolder.txt.setText(userGroups.get(groupPosition).getName());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // This object drives the layout choice and the selection check below.
            User curuser = userGroups.get(groupPosition).getUserslist().get(childPosition);
            ItemHolder itemHolder = null;
            // Teacher rows use a layout that also shows the type name in txt2, and students use
            // one without it. Because convertView is replaced on every call, a recycled row of the
            // other kind is never reused.
            if (curuser.getUser_type().equals("teacher")) {
                // A fresh inflate means the radio background starts from the layout's own
                // drawable. Only selected users have it changed below.
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_teacher, null);
                itemHolder = new ItemHolder();
                itemHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                itemHolder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                itemHolder.tele = (TextView) convertView.findViewById(R.id.tele);
                itemHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
                itemHolder.teleimg = (ImageView) convertView.findViewById(R.id.teleimg);
                itemHolder.radio = (ImageView) convertView.findViewById(R.id.radio);
                itemHolder.txt.setText(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getContact_name());
                itemHolder.txt2.setText(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getType_name());
                itemHolder.tele.setText(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getPhonenumber());
                imageLoader.displayImage(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getImg(), itemHolder.img, options, animateFirstListener);
                convertView.setTag(itemHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_student, null);
                itemHolder = new ItemHolder();
                itemHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                itemHolder.tele = (TextView) convertView.findViewById(R.id.tele);
                itemHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
                itemHolder.teleimg = (ImageView) convertView.findViewById(R.id.teleimg);
                itemHolder.radio = (ImageView) convertView.findViewById(R.id.radio);
                itemHolder.txt.setText(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getContact_name());
                itemHolder.tele.setText(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getPhonenumber());
                imageLoader.displayImage(userGroups.get(groupPosition).getUserslist().get(childPosition)
                        .getImg(), itemHolder.img, options, animateFirstListener);
                convertView.setTag(itemHolder);
            }

            // 因为此处存在多个按钮， 所以不能使用简单的用tag进行实现，需要分别放入不同的控件
            itemHolder.teleimg.setTag(itemHolder);
            // The holder stored as the button's tag lets this shared click code read the number
            // from its own row's tele TextView.
            itemHolder.teleimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the holder set just before, so the number dialed is the one shown
                    // in the same row.
                    ItemHolder tmpitem = (ItemHolder) v.getTag();
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + tmpitem.tele.getText());
                    intent.setData(data);
                    startActivity(intent);
                }
            });
            // 如果选中列表有值，在展开的子列表中，页面跳转之后，标识出选中的是哪些人
            User tmpusr = isContainsUser(receiveUsers, curuser);
            // Marks users already in receiveUsers, including those passed in by the caller, every
            // time their row is rebuilt.
            if (tmpusr != null) {
                itemHolder.radio.setBackgroundResource(R.drawable.radio_checked);
            }
            // 消息发送界面(requestType 0)隐藏单选框，显示拨号按钮
            if (requestType == 0) {
                // In chat mode the radio is hidden and the dial button is shown; selection modes
                // do the reverse.
                itemHolder.radio.setVisibility(View.GONE);
                itemHolder.teleimg.setVisibility(View.VISIBLE);
            } else {
                itemHolder.radio.setVisibility(View.VISIBLE);
                itemHolder.teleimg.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 显示图片设置动画
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, because listeners on several threads may share it. A URI stays
         * recorded for as long as the class is loaded, so the fade plays once per URI, not once
         * per screen.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a successfully decoded bitmap counts; a failed load leaves the URI
                // unrecorded, so its first later success still fades in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms, then records the URI so later loads show it
                    // without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * 数据加载线程：
     * 获取分组和联系人信息列表
     * 通知handler更新列表
     */
    class LoadDataRunnable implements Runnable {
        @Override
        public void run() {
            // 加载数据
            userGroups = groupService.findAll();
            // Both fields are replaced off the main thread before the message is sent. The
            // handler, and the adapter it builds, therefore see the new lists only after this
            // assignment.
            users = userService.findAll();
            // 通知主线程更新列表
            Message msg = handler.obtainMessage();
            // Sends an empty message; the handler only needs the signal to finish loading and
            // ignores the message contents.
            msg.sendToTarget();
        }
    }
}
