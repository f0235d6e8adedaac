/*
 * Holds one news item's data (ids, name, cover, source, publish time, HTML content, counters,
 * collection and like flags, linked trainers and matches) and turns some of it into display text.
 * The private readNumCountStr abbreviates readCount and feeds both getReadNumberText and
 * getTipsSpan. The two date methods parse publishTime through DateTimeUtils and return the raw
 * string when parsing gives null. getTipsSpan writes back to the source field, turning null into
 * an empty string, so its call changes what getSource returns.
 */
package com.elbevan.app.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.NumberFormatUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class DictionaryNewsInfo {

    private String id;
    private String name;
    private String titleId;
    private String cover;
    private String source;
    private String state;
    private String publishTime;

    private String collectionId;//收藏ID

    private String readingNumber;//阅读数

    private String webUrl;


    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    private List<SimpleTrainerInfo> trainerList;//关联教练

    private boolean dynamic;

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    private boolean isCollection;


    /**
     * The viewport meta sets the page width to 100% and turns off user zoom; a null content is
     * written into the body as the text null by string concatenation.
     */
    public String getContentHtmlWithHead() {
        return "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>" + content + "</body></html>";
    }

    public String getCommentButtonText() {
        return "留言（" + commentCount + "）";
    }

    public String getReadNumberText() {
        // The read figure uses the same K/W abbreviation as getTipsSpan, while commentCount is
        // printed as a plain integer.
        return "阅读" + readNumCountStr() + "	评论" + commentCount;
    }

    /**
     * An item on a different day (any nonzero day difference, in either direction because of
     * Math.abs) shows a date, and a same-day item shows hour and minute, computed from the raw
     * string rather than the parsed Date. Input that does not parse is returned unchanged, which
     * may be null.
     */
    public String getFriendlyDatetime() {
        Date date = DateTimeUtils.StringToDate(publishTime);
        if (date != null) {
            if (Math.abs(DateTimeUtils.getNumberOfDays(new Date(), date)) > 0) {
                return DateTimeUtils.getEnDate(date);
            } else {
                return DateTimeUtils.getFriendlyHourAndMinute(publishTime);
            }
        }
        return publishTime;
    }

    /**
     * Abbreviates readCount: 0 to 999 unchanged, 1000 to 9999 in thousands with K, and anything
     * else, negative counts included, in ten-thousands with W. The #.0 pattern gives one decimal
     * before zeroFormat is applied; for example 1500 is formatted as 1.5 and then gets K, and
     * 25000 is formatted as 2.5 and then gets W.
     */
    private String readNumCountStr() {
        DecimalFormat format = new DecimalFormat("#.0");

        String countStr = "";
        if (readCount >= 0 && readCount < 1000) {
            countStr = readCount + "";
        } else if (readCount >= 1000 && readCount < 10000) {
            countStr = NumberFormatUtil.zeroFormat(format.format(((double) readCount) / 1000), 0) + "K";
        } else {
            countStr = NumberFormatUtil.zeroFormat(format.format(((double) readCount) / 10000), 0) + "W";
        }

        // Counts just under 10000, such as 9999 (9.999 formatted as 10.0), stay in the thousands
        // branch; if zeroFormat trims that to 10 the label would read 10K, so it is rewritten as
        // the equal value 1W.
        if (countStr.equalsIgnoreCase("10K")) {
            countStr = "1W";
        }
        return countStr;
    }

    private int readCount;//阅读数
    private int commentCount;//回复数
    private int giveLikeCount;//点赞数


    private boolean isGiveLike;


    /**
     * One span instance per object, reused by every getTipsSpan call and also returned by
     * getmYellowColor.
     */
    private final ForegroundColorSpan mYellowColor = new ForegroundColorSpan(Color.parseColor("#DE8B07"));


    public SpannableString getTipsSpan() {
        // Replaces a null or empty source in the field itself, so later getSource calls return an
        // empty string instead of null.
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        String enText = "转自 " + source + " · " + readNumCountStr() + " 阅读";

        // The prefix 转自 plus its trailing space is three chars, so the source occupies indices 3
        // up to 3 + length; for a source ABC the span covers 3 to 6. An empty source gives a
        // zero-length span.
        int end = 3 + source.length();
        SpannableString spannableString = new SpannableString(enText);
        spannableString.setSpan(mYellowColor, 3, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String content;

    /**
     * Same parse-or-raw fallback as getFriendlyDatetime, but a parsed date is always shown in the
     * full date-and-short-time form.
     */
    public String getPublishDatetimeText() {
        Date date = DateTimeUtils.StringToDate(publishTime);
        if (date != null) {
            return DateTimeUtils.getCnDateEnShortTime(date);
        }
        return publishTime;
    }

    private List<CompetitionInfo> matchList;

    public List<CompetitionInfo> getMatchList() {
        return matchList;
    }

    public void setMatchList(List<CompetitionInfo> matchList) {
        this.matchList = matchList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadingNumber() {
        return readingNumber;
    }

    public void setReadingNumber(String readingNumber) {
        this.readingNumber = readingNumber;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public List<SimpleTrainerInfo> getTrainerList() {
        return trainerList;
    }

    public void setTrainerList(List<SimpleTrainerInfo> trainerList) {
        this.trainerList = trainerList;
    }

    public boolean isGiveLike() {
        return isGiveLike;
    }

    public void setGiveLike(boolean giveLike) {
        isGiveLike = giveLike;
    }

    public int getGiveLikeCount() {
        return giveLikeCount;
    }

    public void setGiveLikeCount(int giveLikeCount) {
        this.giveLikeCount = giveLikeCount;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public ForegroundColorSpan getmYellowColor() {
        return mYellowColor;
    }
}
