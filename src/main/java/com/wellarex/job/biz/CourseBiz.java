/*
 * Builds a fixed catalog of course entries in memory, merges in per-course progress and counters
 * read from preferences, and serves filtered or sorted views of it. A single instance is created
 * lazily, and its constructor calls loadData. loadData fills both the ordered list and the id map
 * with the same bean objects, so a change made through the map (setLearning, setReply) shows up in
 * every list getter. Each mutator writes the new value back through PrefBiz under the key loadData
 * reads, so the state survives a reload.
 */
package com.wellarex.job.biz;

import com.wellarex.job.R;
import com.wellarex.job.bean.CourseBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseBiz {

    /**
     * Ordered catalog in insertion order. It is static and shared, so loadData clears it before
     * refilling to avoid duplicate entries on a repeated load.
     */
    private static ArrayList<CourseBean> llCourse;
    /**
     * Id lookup over the same bean objects held in llCourse. The ids added below are all distinct,
     * so no put replaces an earlier entry.
     */
    private HashMap<String, CourseBean> mapCourse;
    private static CourseBiz instance;
    /**
     * Type codes compared against CourseBean.getType in the getters below. The entries loaded here
     * use only codes 3, 4 and 5.
     */
    private static int TYPE_GEREN = 0;
    private static int TYPE_WORK = 1;
    private static int TYPE_LIVE = 2;
    private static int TYPE_NEW_1 = 3;
    private static int TYPE_NEW_2 = 4;
    private static int TYPE_NEW_3 = 5;

    /**
     * The first call creates the instance and runs loadData. Later calls return that same object
     * without reloading.
     */
    public static CourseBiz getInstance(){
        if(instance == null){
            instance = new CourseBiz();
        }
        return instance;
    }

    private CourseBiz(){
        loadData();
    }

    private void loadData(){
        if(llCourse == null){
            llCourse = new ArrayList<CourseBean>();
        }

        if(mapCourse == null){
            mapCourse = new HashMap<String, CourseBean>();
        }

        // Clearing both before adding keeps the list and the map holding exactly the entries
        // created below.
        llCourse.clear();
        mapCourse.clear();

        // Each block below creates a bean, flags it recommended, then registers it in both the
        // list and the map. The list order is the order every getter returns.
        CourseBean mBean = null;

        mBean = new CourseBean("10", TYPE_NEW_1,
                R.drawable.cover_10, R.drawable.banner_10,  "产品经理面试题：井盖为什么是圆的",
                "此题来源于笔者最近产品经理校招岗位的总监面原题，初次碰到该类题型，笔者在文中分享了自己的回答", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("11", TYPE_NEW_1,
                R.drawable.cover_11, R.drawable.banner_11,  "关于支付产品经理的思考",
                "从支付产品经理开始，到基本的名词概念，再到具体的产品逻辑实践，到最难的清结算，和大家一起通过积累，慢慢看到整个支付体系的全貌", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("12", TYPE_NEW_1,
                R.drawable.cover_12, R.drawable.banner_12,  "产品经理，你为什么对需求细节不敏感？",
                "你的产品方案总会被diss吗？你总是漏掉产品细节吗？这篇文章以拆解微信朋友圈点赞功能为例，带你关注需求细节，分享给大家。", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("13", TYPE_NEW_1,
                R.drawable.cover_13, R.drawable.banner_13,  "产品大佬的“思维模式”应该是怎样的？",
                "“思维模式”这一充满重要性与玄学的概念来说，如何定义、如何将其转化为真实可感的事物呢", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("14", TYPE_NEW_1,
                R.drawable.cover_14, R.drawable.banner_14,  "对产品经理来说，懂中台架构很重要！",
                "很多地方都在说中台，很多公司都在建中台。那么，究竟需不需要中台，怎么建中台？产品经理首先要想清楚", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("21", TYPE_NEW_2,
                R.drawable.cover_21, R.drawable.banner_21,  "3个案例读懂：全链路用户路径分析",
                "本文提出针对不同类型app，产品经理可使用漏斗转化法、页面跳转分析法、价值归因法三种对用户路径分析进行开拓分析，以达到深入理解用户行为背后的心理与用户对产品价值的期许", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("22", TYPE_NEW_2,
                R.drawable.cover_22, R.drawable.banner_22,  "一套增长的万能公式，现学现用",
                "万物皆增长，现实与目标总会有差距，因此人人都是增长官。面对增长目标，需要进行拆解和重构，找到合适的实现路径。", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("23", TYPE_NEW_2,
                R.drawable.cover_23, R.drawable.banner_23,  "掌握这3点，做好公众号运营与高转化并不难",
                "确定公众号运营关键点、如何提高完读率、如何做好高转化", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("24", TYPE_NEW_2,
                R.drawable.cover_24, R.drawable.banner_24,  "Facebook如何培养用户增长团队？",
                "Facebook的增长黑客，重新定义了增长模型。从这个案例中，中国的企业可以学到什么", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("25", TYPE_NEW_2,
                R.drawable.cover_25, R.drawable.banner_25,  "5个方法玩转社群，600个社群也不在话下",
                "做好一个社群容易，做好六百个以上社群不易，最终能否让每个社群都能够成为一个活跃并对品牌有价值的社群，取决于品牌提供的粉丝体验", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("26", TYPE_NEW_2,
                R.drawable.cover_26, R.drawable.banner_26,  "如何定义 SaaS 内容运营？",
                "To B只能做营销吗？", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("31", TYPE_NEW_3,
                R.drawable.cover_31, R.drawable.banner_31,  "掌握这9个关键点，让你的活动策划保质又保量",
                "活动策划与执行涉及文案撰写、统筹执行、组织协调、部门沟通等多个方面，作为考核合格市场人员最关键的因素，那么需要学习掌握哪些技能，才能做到既能把控活动的质量，又能保证活动的到访数量呢", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("32", TYPE_NEW_3,
                R.drawable.cover_32, R.drawable.banner_32,  "如何追好热点？2020全年营销日历来了",
                "互联网人必备的2020年营销日历，追热点做营销的必备神器", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("33", TYPE_NEW_3,
                R.drawable.cover_33, R.drawable.banner_33,  "“领导者”定位实践的5大误区和3个原则",
                "品牌的领导者定位能够对消费者产生很大的心智影响，同时也由很多使用上的注意事项，要小心避开这些误区，正确使用领导者定位为品牌扩大声势并真正增长", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("34", TYPE_NEW_3,
                R.drawable.cover_34, R.drawable.banner_34,  "历时3个月，我们在两家淘系女装店铺探索私域真相",
                "笔者花了三个月，服务两家淘系女装店铺，实践私域流量池的搭建和运营，带你揭开淘系店铺关于私域流量的真相，也许都不是你想的那样", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("35", TYPE_NEW_3,
                R.drawable.cover_35, R.drawable.banner_35,  "除了公众号和短视频，企业还可以选择什么渠道",
                "触达用户的手段很多，公众号和短视频作为常规的触达渠道总是被优先考虑，然而在不佳的打开率面前，需要思考其他的触达渠道", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        mBean = new CourseBean("36", TYPE_NEW_3,
                R.drawable.cover_36, R.drawable.banner_36,  "网红品牌的3个死因",
                "近些年来，网红品牌的意义褒贬不一，但很多人对网红品牌的印象一般是“炒作与短命”，笔者也因此关注到这一点，并进一步分析了网红品牌的“种种死因”", "", "限时免费", "");
        mBean.setRecommand(true);
        llCourse.add(mBean);
        mapCourse.put(mBean.getId(), mBean);

        // Values stored by earlier runs override the bean defaults. Missing keys fall back to 0,
        // false and "".
        for(CourseBean bean : llCourse){
            bean.setLearningTime(PrefBiz.getPrefLong("learing_ID_" + bean.getId(), 0));
            bean.setLearning(PrefBiz.getPrefBoolean("learing_ID_" + bean.getId() + "_learing", false));
            // On first load, seed a random view count and persist it
            String key = "view_count_ID_" + bean.getId();
            long viewCount = PrefBiz.getPrefLong(key, -1);
            // -1 marks a key never written, since a seeded count is never negative.
            // Math.random()*10000 lies in [0,10000); for example 0.12345 gives 1234, and 1234 %
            // 100 is 34, so views fall in 0..99. Storing the value keeps it the same on later
            // loads.
            if(viewCount < 0){
                viewCount = ((long)(Math.random()*10000)) % 100;
                PrefBiz.setPrefLong(key, viewCount);
            }
            bean.setViewCount(viewCount);


            String reply_key = "reply_count_ID_" + bean.getId();
            long replyCount = PrefBiz.getPrefLong(reply_key, -1);
            if(replyCount < 0){
                // Same seeding as the view count but modulo 10, giving 0..9 replies; for example
                // 1234 % 10 is 4.
                replyCount = ((long)(Math.random()*10000)) % 10;
                PrefBiz.setPrefLong(reply_key, replyCount);
            }
            bean.setReplyCount(replyCount);
            bean.setLastReplyTime(PrefBiz.getPref("reply_last_time_ID_" + bean.getId(), ""));
        }
    }



    /**
     * Every course loaded here is flagged recommended, so this returns all 17 in load order. The
     * list is new, but it holds the shared beans, so edits to a bean are seen everywhere.
     */
    public ArrayList<CourseBean> getRecommand(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).isRecommand()){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }


    /**
     * This and the type getters below copy matching beans into a new list in catalog order.
     * Callers may reorder that list without affecting llCourse.
     */
    public ArrayList<CourseBean> getWork(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_WORK){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }


    public ArrayList<CourseBean> getNewType1(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_NEW_1){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }


    public ArrayList<CourseBean> getNewType2(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_NEW_2){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }

    public ArrayList<CourseBean> getNewType3(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_NEW_3){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }


    public ArrayList<CourseBean> getGeren(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_GEREN){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }


    public ArrayList<CourseBean> getLive(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).getType() == TYPE_LIVE){
                ll.add(llCourse.get(i));
            }
        }
        return ll;
    }



    /**
     * An id missing from the map makes get return null, so the call throws NullPointerException
     * before any preference is written. Otherwise the same timestamp goes to the bean and to the
     * keys loadData reads, so a reload restores both the flag and the time.
     */
    public void setLearning(String id){
        long time = System.currentTimeMillis();
        mapCourse.get(id).setLearning(true);
        mapCourse.get(id).setLearningTime(time);
        PrefBiz.setPrefLong("learing_ID_" + id, time);
        PrefBiz.setPrefBoolean("learing_ID_" + mapCourse.get(id).getId() + "_learing", true);
    }

    // Courses being learned, most recently started first
    public ArrayList<CourseBean> getLearning(){
        ArrayList<CourseBean> ll = new ArrayList<CourseBean>();
        for(int i=0; i<llCourse.size(); i++){
            if(llCourse.get(i).isLearning()){
                int j = 0;
                // Insertion sort by learning time, newest first. The current bean goes before the
                // first entry with a strictly older time; for example, existing times [300,100]
                // and a new 200 insert at index 1, giving [300,200,100]. Equal times go after
                // existing entries, so ties keep catalog order.
                for(j=0; j<ll.size(); j++){
                    if(ll.get(j).getLearningTime() < llCourse.get(i).getLearningTime()){
                        ll.add(j, llCourse.get(i));
                        break;
                    }
                }
                // True only when the loop found no older entry, because an insertion grows the
                // list past j. In that case the bean is the oldest so far and goes at the end,
                // which also covers the first match when the list is empty.
                if(j == ll.size()){
                    ll.add( llCourse.get(i));
                }
            }
        }
        return ll;
    }



    /**
     * Updates the reply count in memory and in preferences under the key loadData reads; the last
     * reply time is left unchanged. An unknown id throws NullPointerException, as in setLearning.
     */
    public void setReply(String id, long replyCount){
        mapCourse.get(id).setReplyCount(replyCount);
        PrefBiz.setPrefLong("reply_count_ID_" + id, replyCount);
    }

}
