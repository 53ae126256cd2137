/*
 * Wraps the asset requests of CoreEngine: listing, deleting and adding the user's assets, asset
 * types, house numbers and an asset's user list. Each list request answers its SimpleCallback with
 * a parsed list on status 200, a ResultEntity on any other status, or null when there is no
 * response or Volley reports an error. Add and delete parse any reply as ResultEntity. getMyAssets
 * also caches its raw successful reply in ConfigDao and replays it when the network fails.
 */
package com.brimero.yoyo.controller.custom;

import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.model.entity.AssetTypeEntity;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.model.entity.PostAssetEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AssetsController extends BaseController {
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static AssetsController controller;

    public static AssetsController getInstance() {
        if (controller == null) {
            controller = new AssetsController();
        }
        return controller;
    }

    public void getMyAssets(final SimpleCallback callback) {

        mCoreEngine.getMyAssets(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    if (isSuccess(response.toString())) {
                        // The whole successful reply, status included, is saved so the error path
                        // can parse it the same way as a fresh reply.
                        ConfigDao.getInstance().setMyAssetsJson(response.toString());
                        onCallback(callback, handleMyAssetsJson(response.toString()));
                    } else {
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, entity);
                    }
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline fallback: when the request fails, the last successful reply saved by
                // onResponse is parsed instead. After quitLogin empties it, the callback gets
                // null.
                String json = ConfigDao.getInstance().getMyAssetsJson();
                if (!StringUtil.isEmpty(json)) {
                    onCallback(callback, handleMyAssetsJson(json));
                    return;
                }
                onCallback(callback, null);
            }
        });
    }

    public void delMyAssets(long id, final SimpleCallback callback) {

        mCoreEngine.delMyAssets(id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    // No status check here: success and failure replies both arrive as
                    // ResultEntity, and the caller reads the outcome from it.
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                    onCallback(callback, entity);
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                onCallback(callback, null);
            }
        });
    }

    private List<AssetsEntity> handleMyAssetsJson(String jsonStr) {
        Type type = new TypeToken<List<AssetsEntity>>() {
        }.getType();
        // getJsonData pulls the data field out as text, with a JSON array turned back into its
        // string, and that text is then parsed into List<AssetsEntity>.
        return JsonUtils.jsonToBean(getJsonData(jsonStr), type);
    }

    public void getAssetTypes(final SimpleCallback callback) {

        mCoreEngine.getAssetTypes(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    if (isSuccess(response.toString())) {
                        // The anonymous TypeToken subclass keeps the generic List<AssetTypeEntity>
                        // type that erasure would otherwise lose, so the parser builds typed
                        // elements.
                        Type type = new TypeToken<List<AssetTypeEntity>>() {
                        }.getType();
                        List<AssetTypeEntity> list = JsonUtils.jsonToBean(getJsonData(response.toString()), type);
                        onCallback(callback, list);
                    } else {
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, entity);
                    }
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    public void getHouseNumber(int type, String op, long value, final SimpleCallback callback) {

        // type, op and value pass to CoreEngine unchanged; on success the data field becomes a
        // list of AddAssetInfoEntity.
        mCoreEngine.getHouseNumber(type, op, value, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    if (isSuccess(response.toString())) {
                        Type type = new TypeToken<List<AddAssetInfoEntity>>() {
                        }.getType();
                        List<AddAssetInfoEntity> list = JsonUtils.jsonToBean(getJsonData(response.toString()), type);
                        onCallback(callback, list);
                    } else {
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, entity);
                    }
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    public void addAsset(long assetID, String tel, String real_name, int type, final SimpleCallback callback) {

        mCoreEngine.addAsset(assetID, tel, real_name, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    // As in delMyAssets, any reply is handed back as ResultEntity without checking
                    // its status.
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                    onCallback(callback, entity);
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });

    }

    public void getUserList(long assetid, final SimpleCallback callback) {

        mCoreEngine.getUserList(assetid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    if (isSuccess(response.toString())) {
                        Type type = new TypeToken<List<AddAssetInfoEntity>>() {
                        }.getType();

                        // Parsed with JsonUtils.jsonToList rather than jsonToBean, but into the
                        // same AddAssetInfoEntity list type as getHouseNumber.
                        List<AddAssetInfoEntity> list = JsonUtils.jsonToList(getJsonData(response.toString()), type);
                        onCallback(callback, list);
                    } else {
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, entity);
                    }
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });

    }

    /**
     * Static, so one value is shared by every caller in the process rather than held per
     * controller instance.
     */
    public static PostAssetEntity mPostAssetEntity;
}
