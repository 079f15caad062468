/*
 * Builds each service endpoint by appending an action name to one of three base addresses, and
 * gives the prefix for post images; fragments pass these strings straight to Volley requests.
 */
package com.beltatra.beltatra.base;

public class WebServices {
    private static final String BASE_URL = "http://news-portal.example/api/app/Services.php?action=";
    private static final String TELEGU_BASE_URL = "http://news-portal.example/api/app/telegu/Services.php?action=";
    private static final String URDU_BASE_URL = "http://news-portal.example/api/app/urdu/Services.php?action=";

    /**
     * Computed once when the class loads; the fields are not final, so a reassignment would change
     * the address every later request uses.
     */
    public static String URL_FETCH_GOLDEN_ERA = BASE_URL + "fetchg_golden_era_posts";
    public static String URL_FETCH_POINT_BLANK = BASE_URL + "fetchg_point_blank";
    public static String URL_FETCH_MEDIA_COVERAGE = BASE_URL + "fetchg_media_coverage";
    public static String URL_FETCH_PRESS_RELEASES = BASE_URL + "fetchg_press_releases";
    public static String URL_FETCH_ISSUES_SUB_CATEGORIES = BASE_URL + "fetchg_issues_sub_categories";
    public static String URL_FETCH_HOME_ISSUES = BASE_URL + "fetchg_issues_posts";
    public static String URL_POST_COMMENT = BASE_URL + "add_comment";
    public static String URL_JOIN_TEAM = BASE_URL + "join_team";

    public static String URL_FETCH_TELEGU_POST = TELEGU_BASE_URL + "fetchg_post_datas";
    public static String URL_FETCH_URDU_POST = URDU_BASE_URL + "fetchg_post_datas";

    /**
     * A post's post_img value is appended to this to form the image address that ImageLoader
     * displays.
     */
    public static String IMG_URL = "http://news-portal.example/wp-content/uploads/";
}
