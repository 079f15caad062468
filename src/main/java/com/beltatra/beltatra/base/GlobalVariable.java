/*
 * Keeps process-wide static lists of posts and issues plus two int settings, shared by every
 * screen. A fragment treats an empty list as not yet loaded, fetches, then points the list's field
 * at the list it parsed, so later views reuse it without a request.
 */
package com.beltatra.beltatra.base;

import com.beltatra.beltatra.model.IssueModel;
import com.beltatra.beltatra.model.PostModel;

import java.util.ArrayList;

public class GlobalVariable {
    /**
     * Fields are replaced rather than filled, so after a fetch the field and the fragment's list
     * are one object.
     */
    public static ArrayList<PostModel> goldenEraList = new ArrayList<>();
    public static ArrayList<PostModel> latestUpdateList = new ArrayList<>();
    public static ArrayList<PostModel> pressReleasesList = new ArrayList<>();
    public static ArrayList<PostModel> mediaCoverageList = new ArrayList<>();
    public static ArrayList<PostModel> issuesList = new ArrayList<>();

    public static ArrayList<PostModel> telegu1List = new ArrayList<>();
    public static ArrayList<PostModel> telegu2List = new ArrayList<>();
    public static ArrayList<PostModel> telegu3List = new ArrayList<>();
    public static ArrayList<PostModel> telegu4List = new ArrayList<>();

    public static ArrayList<PostModel> urdu1List = new ArrayList<>();
    public static ArrayList<PostModel> urdu2List = new ArrayList<>();
    public static ArrayList<PostModel> urdu3List = new ArrayList<>();
    public static ArrayList<PostModel> urdu4List = new ArrayList<>();

    public static ArrayList<IssueModel> issueModelArrayList = new ArrayList<>();
    public static int pos = 0;
    public static int lang = 1;
}
