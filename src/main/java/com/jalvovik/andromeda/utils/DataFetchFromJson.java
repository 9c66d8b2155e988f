/*
 * Downloads post and category JSON from a fixed web server with Volley and writes the parsed rows
 * into the local category and article tables through CategoryTableUtitlity and
 * WordPressTableUtility. Each static method builds one GET JsonObjectRequest, hands it to
 * AppController's request queue and returns at once, so all parsing and storing happens later in
 * the response listener. getCategoriesListRequest drives the chain: every category it manages to
 * insert triggers getRecentPostCategoriesWiseRequest for that id, and afterwards it records in
 * shared preferences whether the category table holds any rows. The category-posts path inserts a
 * post only while its title count in the article table is zero.
 */
package com.jalvovik.andromeda.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvovik.andromeda.AppController;
import com.jalvovik.andromeda.database.wordpressDBUtil.CategoryTableUtitlity;
import com.jalvovik.andromeda.database.wordpressDBUtil.WordPressTableUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members with no per-call state, so requests started by different calls run
 * independently and share only the database tables and the preference flag.
 */
public class DataFetchFromJson {


    private static final String TAG = DataFetchFromJson.class.getSimpleName();

    /**
     * Initialised once, when the class is first loaded, so AppController.getInstance() must
     * already return a usable context by then; getCategoriesListRequest writes the
     * getJsonDataFromUrl flag through it.
     */
    public static SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());

    /**
     * Fetches the general post list and passes every parsed post to insertArticle with no title
     * check first, so whether a repeated post is stored depends only on what insertArticle
     * accepts; its result only picks the log message.
     */
    protected static void getPostsDataRequest(final Context c){

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://news.example/wptest/api/get_posts/",null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Maps author id to name for this response only; if two posts share an
                        // author id, the later name overwrites the earlier one.
                        HashMap<Integer,String> authorHashMap=new HashMap<Integer, String>();
                        // Logs the whole response body, which can be large because every post
                        // carries its full content.
                        Log.d("PPP",response.toString());
                        try{
                            JSONArray jsonArrayPosts=response.getJSONArray("posts");
                            Log.d("jsonArrayPosts"," "+jsonArrayPosts);
                            for(int i=0;i<jsonArrayPosts.length();i++){
                                JSONObject post=jsonArrayPosts.getJSONObject(i);
                                Log.d("post"," "+post);
                                // Each getInt, getString, getJSONObject and getJSONArray call
                                // throws JSONException when its key is missing, which jumps to the
                                // catch below and abandons this post and every later one in the
                                // array.
                                int id = post.getInt("id");
                                String url= post.getString("url");
                                String title=post.getString("title");
                                String content=post.getString("content");
                                String date=post.getString("date");
                                JSONArray jsonArrayCat=post.getJSONArray("categories");
                                // These defaults survive when the categories array is empty, so a
                                // post with no categories is stored with catId -1.
                                int catId=-1;
                                String catTitle="";
                                Log.d("jsonArrayCat"," "+jsonArrayCat);
                                // only the first category is used
                                for(int j=0;j<jsonArrayCat.length();j++){
                                    JSONObject categories=jsonArrayCat.getJSONObject(j);
                                    catId=categories.getInt("id");
                                    catTitle=categories.getString("title");
                                    break;
                                }
                                JSONObject jsonObjectAuthor=post.getJSONObject("author");
                                int author_id=jsonObjectAuthor.getInt("id");
                                String author_name=jsonObjectAuthor.getString("name");

                                authorHashMap.put(author_id,author_name);

                                JSONArray jsonArrayImg=post.getJSONArray("attachments");
                                // These defaults survive when the attachments array is empty, so
                                // such a post is stored with a null image URL and parent 0.
                                String img_url=null;
                                int img_parent=0;
                                Log.d("jsonArrayImg"," "+jsonArrayImg);
                                // only the first attachment is used
                                for(int k=0;k<jsonArrayImg.length();k++){
                                    JSONObject img =jsonArrayImg.getJSONObject(k);
                                    int img_id=img.getInt("id");
                                    img_url=img.getString("url");
                                    String parent=img.getString("parent");
                                    // The parent field is read as a string and converted, so a
                                    // value of "42" becomes 42.
                                    img_parent=Integer.parseInt(parent);
                                    break;
                                }

                                // The last argument is the first attachment's parent id, while the
                                // post's own id is passed just before it.
                                if(WordPressTableUtility.insertArticle(c,author_name,date,title,img_url,content,catId,id,img_parent)){
                                    Log.d("savedata","WordPressTableUtility saved");
                                }
                                else {
                                    Log.d("savedata","WordPressTableUtility not saved");
                                }

                            }


                        }catch (JSONException e){
                            // Rows inserted for posts before the failing one stay in the table;
                            // the partial import is reported only by this stack trace.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a short toast through the caller's context;
                // nothing is retried and no stored state changes.
                Toast.makeText(c, "Error encountered", Toast.LENGTH_SHORT).show();
            }
        });
        // Queuing is the last step, so the method returns before any data has arrived; callers
        // cannot rely on the table being filled when it returns.
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    /**
     * Fills the category table and, through the chained per-category requests, the article table
     * as well.
     */
    public static void getCategoriesListRequest(final Context c) {
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://news.example/wptest/api/get_category_index/",null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            JSONArray jsonArrayCategories=response.getJSONArray("categories");

                          for(int i=0;i<jsonArrayCategories.length();i++){
                                JSONObject categories=jsonArrayCategories.getJSONObject(i);
                                int catId=categories.getInt("id");
                                String catTitle=categories.getString("title");

                                // The array index i is passed as the third value alongside id and
                                // title, so it follows the server's listing order, for example 0
                                // for the first category and 1 for the second.
                                if(CategoryTableUtitlity.insertCat(c,catId,catTitle,i)){
                                    Log.d("savedata","saved to CategoryTableUtitlity");
                                    // Posts are requested only for categories whose insert
                                    // returned true, so a category that insertCat rejects gets no
                                    // post request on this run.
                                    getRecentPostCategoriesWiseRequest(c,catId);
                                }
                                else {
                                    Log.d("savedata","not saved to CategoryTableUtitlity");
                                }
                            }

                            // Counted right after the loop, while the chained post requests may
                            // still be pending, so the flag reflects category rows only: a count
                            // of 0 writes false and any positive count writes true. If a
                            // JSONException stops the loop, this step is skipped and the flag
                            // keeps its previous value.
                            int numCategories=CategoryTableUtitlity.getNumberOfCategories(AppController.getInstance());
                            if(numCategories>0)
                                sharedPreferences.edit().putBoolean("getJsonDataFromUrl",true).apply();
                            else
                                sharedPreferences.edit().putBoolean("getJsonDataFromUrl",false).apply();


                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as the posts request: a short toast and no change to stored data.
                Toast.makeText(c, "Error encountered", Toast.LENGTH_SHORT).show();
            }
        });
// Adding request to request queue
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    protected static void getSearchRequest(String search){
        // Uri.encode percent-escapes the term so spaces and reserved characters cannot split the
        // query string; for example "red car" is sent as s=red%20car.
        String url="http://news.example/wptest/api/get_search_results/?s="+Uri.encode(search);

        // Takes no Context, so this request's listeners have no caller context to work with.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer,String> authorHashMap=new HashMap<Integer, String>();
                        Log.d("PPP",response.toString());
                        try{
                            JSONArray jsonArrayPosts=response.getJSONArray("posts");
                            Log.d("jsonArrayPosts"," "+jsonArrayPosts);
                            for(int i=0;i<jsonArrayPosts.length();i++){
                                JSONObject post=jsonArrayPosts.getJSONObject(i);
                                Log.d("post"," "+post);
                                int id = post.getInt("id");
                                String url= post.getString("url");
                                String title=post.getString("title");
                                String content=post.getString("content");
                                String date=post.getString("date");
                                JSONArray jsonArrayCat=post.getJSONArray("categories");
                                int catId=-1;
                                String catTitle="";
                                Log.d("jsonArrayCat"," "+jsonArrayCat);
                                for(int j=0;j<jsonArrayCat.length();j++){
                                    JSONObject categories=jsonArrayCat.getJSONObject(j);
                                    catId=categories.getInt("id");
                                    catTitle=categories.getString("title");
                                    break;
                                }
                                JSONObject jsonObjectAuthor=post.getJSONObject("author");
                                int author_id=jsonObjectAuthor.getInt("id");
                                String author_name=jsonObjectAuthor.getString("name");

                                authorHashMap.put(author_id,author_name);

                                JSONArray jsonArrayImg=post.getJSONArray("attachments");
                                Log.d("jsonArrayImg"," "+jsonArrayImg);
                                for(int k=0;k<jsonArrayImg.length();k++){
                                    JSONObject img =jsonArrayImg.getJSONObject(k);
                                    int img_id=img.getInt("id");
                                    String img_url=img.getString("url");
                                    String parent=img.getString("parent");
                                    break;
                                }



                            }


                        }catch (JSONException e){
                            // A missing key ends parsing of this search response; earlier posts in
                            // it have already been handled.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Errors for this request are dropped silently, with no toast or log.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }
    //Get 10 recent posts categories wise
    public static void getRecentPostCategoriesWiseRequest(final Context c,final int catId){
        // The category id is concatenated into the query next to count=10 and status=publish, so
        // id 5 gives id=5&count=10&status=publish.
        String url="http://news.example/wptest/?json=get_category_posts&id="+catId+"&count=10&status=publish";

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer,String> authorHashMap=new HashMap<Integer, String>();
                        try{
                            JSONArray jsonArrayPosts=response.getJSONArray("posts");
                            for(int i=0;i<jsonArrayPosts.length();i++){
                                JSONObject post=jsonArrayPosts.getJSONObject(i);
                                String posttitle=post.getString("title");

                                // The title count is taken before the rest of the post is parsed;
                                // it decides below whether this post is inserted or the rest of
                                // the response is abandoned.
                                int count=WordPressTableUtility.getTitleCount(c,posttitle);

                                int id = post.getInt("id");
                                String url= post.getString("url");
                                String title=post.getString("title");
                                String content=post.getString("content");
                                String date=post.getString("date");
                                JSONArray jsonArrayCat=post.getJSONArray("categories");
                                // This local catId hides the method's catId parameter inside the
                                // listener, so the stored category is the post's own first
                                // category, which need not equal the id that was requested.
                                int catId=-1;
                                String catTitle="";
                                for(int j=0;j<jsonArrayCat.length();j++){
                                    JSONObject categories=jsonArrayCat.getJSONObject(j);
                                    catId=categories.getInt("id");
                                    catTitle=categories.getString("title");
                                    break;
                                }
                                JSONObject jsonObjectAuthor=post.getJSONObject("author");
                                int author_id=jsonObjectAuthor.getInt("id");
                                String author_name=jsonObjectAuthor.getString("name");

                                authorHashMap.put(author_id,author_name);

                                JSONArray jsonArrayImg=post.getJSONArray("attachments");
                                String img_url=null;
                                int img_parent=0;
                                for(int k=0;k<jsonArrayImg.length();k++){
                                    JSONObject img =jsonArrayImg.getJSONObject(k);
                                    int img_id=img.getInt("id");
                                    img_url=img.getString("url");
                                    String parent=img.getString("parent");
                                    // A parent of "7" is stored as 7; with no attachments, img_url
                                    // stays null and img_parent stays 0.
                                    img_parent=Integer.parseInt(parent);
                                    break;
                                }
                                if(count==0){
                                    // title not stored yet: insert, otherwise stop
                                    if(WordPressTableUtility.insertArticle(c,author_name,date,title,img_url,content,catId,id,img_parent)){
                                        Log.d("savedata","WordPressTableUtility saved");
                                    }
                                    else {
                                        Log.d("savedata","WordPressTableUtility not saved");
                                    }
                                }
                                else {
                                    // Returning leaves the listener, so every later post in this
                                    // response is skipped as well, whether or not its title is
                                    // stored; posts inserted earlier in the loop remain.
                                    return;
                                }
                            }


                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Errors for this request are ignored, so a failed category fetch leaves that category
            // without new posts and gives no sign of it.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    //GET recent Posts JSON Data
    protected static void getRecentPostRequest(final Context c){

        // Fetches the recent-posts list and walks it only until it meets a title the article table
        // already counts.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://news.example/wptest/api/get_recent_posts/",null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer,String> authorHashMap=new HashMap<Integer, String>();
                        Log.d("PPP",response.toString());
                        try{
                            JSONArray jsonArrayPosts=response.getJSONArray("posts");
                            Log.d("jsonArrayPosts"," "+jsonArrayPosts);
                            for(int i=0;i<jsonArrayPosts.length();i++){
                                JSONObject post=jsonArrayPosts.getJSONObject(i);
                                Log.d("post"," "+post);

                                String posttitle=post.getString("title");
                                // check the count in the table WorPressTableUtility
                                int count=WordPressTableUtility.getTitleCount(c,posttitle);
                                // A nonzero count returns from the listener at once: with three
                                // posts whose second title is already stored, only the first is
                                // parsed further and the third is never looked at.
                                if(count!=0){
                                    return;
                                }

                                int id = post.getInt("id");
                                String url= post.getString("url");
                                String title=post.getString("title");
                                String content=post.getString("content");
                                String date=post.getString("date");
                                JSONArray jsonArrayCat=post.getJSONArray("categories");
                                int catId=-1;
                                String catTitle="";
                                Log.d("jsonArrayCat"," "+jsonArrayCat);
                                for(int j=0;j<jsonArrayCat.length();j++){
                                    JSONObject categories=jsonArrayCat.getJSONObject(j);
                                    catId=categories.getInt("id");
                                    catTitle=categories.getString("title");
                                    break;
                                }
                                JSONObject jsonObjectAuthor=post.getJSONObject("author");
                                int author_id=jsonObjectAuthor.getInt("id");
                                String author_name=jsonObjectAuthor.getString("name");

                                authorHashMap.put(author_id,author_name);

                                JSONArray jsonArrayImg=post.getJSONArray("attachments");
                                Log.d("jsonArrayImg"," "+jsonArrayImg);
                                for(int k=0;k<jsonArrayImg.length();k++){
                                    JSONObject img =jsonArrayImg.getJSONObject(k);
                                    int img_id=img.getInt("id");
                                    String img_url=img.getString("url");
                                    String parent=img.getString("parent");
                                    break;
                                }



                            }


                        }catch (JSONException e){
                            // A missing key stops the walk at the failing post; only the stack
                            // trace records it.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Errors for this request are dropped silently.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }




}
