/*
 * Models an incident report, built empty for a new report or from a JSON object with single-letter
 * keys. Decoded images, image URLs and video paths are held in separate SparseArrays keyed by slot
 * number, and the list and first-item helpers read slots 1 to 4. validate checks the description,
 * then the location, then the media. It keeps the string resource of the first failure in
 * errorResId for the caller to show.
 */
package com.syvinix.civitas.model;

import android.graphics.Bitmap;
import android.location.Location;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.syvinix.civitas.utils.ImageUtils;
import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Incident {

    private String description;
    private int id;
    private int categoryId;
    private double latitude;
    private double longitude;
    private int time;
    private int viewed;
    private int status;
    private String resolution;
    private String email;
    private String apiKey;
    /**
     * Stays null until setMediaTypes is called; neither constructor creates it.
     */
    private SparseArray<Integer> mediaTypes;

    /**
     * String resource id set by a failing validate; it is 0 until then.
     */
    private int errorResId;

    private String address;
    private SparseArray<Bitmap> images;
    private SparseArray<String> videoPaths;
    private SparseArray<String> imageUrls;

    public Incident() {
        id = 0;
        categoryId = 0;
        description = "";
        latitude = 0;
        longitude = 0;
        time = 0;
        status = 0;
        viewed = 0;
        resolution = "";
        apiKey = "key";
        errorResId = 0;
        address = "";
        email = "";

        // Created here so the put, get and remove methods always have an array to work on.
        images = new SparseArray<>();
        videoPaths = new SparseArray<>();
        imageUrls = new SparseArray<>();
    }

    public Incident(JSONObject incidentJson) throws JSONException {
        // Runs the default constructor first so the image arrays exist. viewed is always 0;
        // resolution, email and address keep their defaults.
        this();
        this.setId(incidentJson.getInt("a"));
        this.setCategoryId(incidentJson.getInt("b"));
        this.setDescription(incidentJson.getString("c"));
        this.setLatitude(incidentJson.getDouble("d"));
        this.setLongitude(incidentJson.getDouble("e"));
        this.setTime(incidentJson.getInt("f"));
        this.setStatus(incidentJson.getInt("g"));
        this.setViewed(0);
        this.setApiKey(incidentJson.getString("h"));
    }

    public String getDescription() {
        return description;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void putImage(int photoId, Bitmap image) {
        // A null image is ignored, so an image already in that slot is kept.
        if (image != null) {
            this.images.put(photoId, image);
        }
    }

    public void putImageUrl(int imageId, String url) {
        if (url != null) {
            this.imageUrls.put(imageId, url);
        }
    }

    public void putImageBytes(int id, byte[] bitmapBytes) {
        if (bitmapBytes != null) {
            // If decoding gives null, putImage skips it and the slot is unchanged.
            Bitmap bitmap = ImageUtils.decodeBytes(bitmapBytes, 1);
            this.putImage(id, bitmap);
        }
    }

    public void setLocation(Location mCurrentLocation) {
        // Only latitude and longitude are taken from the Location.
        this.setLatitude(mCurrentLocation.getLatitude());
        this.setLongitude(mCurrentLocation.getLongitude());
    }

    public void setMediaTypes(SparseArray<Integer> mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void setLatLng(LatLng latLng) {
        this.setLatitude(latLng.latitude);
        this.setLongitude(latLng.longitude);

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getImageBytes(int imageId) {
        Bitmap image = this.getImage(imageId);
        if (image != null) {
            // The stored Bitmap is encoded again through ImageUtils.toPngBytes on every call; an
            // empty slot gives null.
            return ImageUtils.toPngBytes(image);
        }
        return null;
    }

    public Bitmap getImage(int imageId) {
        Bitmap image = images.get(imageId);
        if (image != null) {
            return image;
        }
        return null;
    }

    public String getAddress() {
        return address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setVideoPath(int imgId, String path) {
        // Same rule as putImage: a null path leaves the slot as it was.
        if (path != null) {
            videoPaths.put(imgId, path);
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public String getImageUrl(int imgId) {
        String path = imageUrls.get(imgId);
        if (path != null) {
            return path;
        }
        return null;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoPath(int imgId) {
        String path = videoPaths.get(imgId);
        if (path != null) {
            return path;
        }
        return null;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Borra la foto en la posicion 'pos' de la llave-valor
     *
     * @param pos clave de la foto
     */
    public void removeImage(int pos) {
        this.images.remove(pos);
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public byte[] getFirstImageBytes() {
        byte[] result = null;
        // Slots 1 to 4, as getImages reads them.
        for (int i = 1; i <= 4; i++) {
            result = this.getImageBytes(i);
            if (result != null) {
                return result;
            }
        }
        return result;
    }

    public String getFirstImageUrl() {
        String result = null;
        // Same slots 1 to 4 as getFirstImageBytes.
        for (int i = 1; i <= 4; i++) {
            result = this.getImageUrl(i);
            if (result != null) {
                return result;
            }
        }
        // Null when none of slots 1 to 4 holds a URL.
        return result;
    }


    public void clearVideoPath(int imgId) {
        this.videoPaths.remove(imgId);
    }

    public SparseArray<Integer> getMediaTypes() {
        return mediaTypes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<Bitmap> getImages() {
        List<Bitmap> aImages = new ArrayList<>();
        // i runs from 0 to 3 and reads key i + 1, so only slots 1 to 4 are read and empty slots
        // are skipped. With slots 1 and 3 filled, the list holds two images, and slot 3 is at
        // index 1.
        for (int i = 0; i < 4; i++) {
            Bitmap image = this.images.get(i + 1);
            if (image != null) {
                aImages.add(image);
            }
        }
        return aImages;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getEmail() {
        return email;
    }

    public String getResolution() {
        return resolution;
    }

    public int getTime() {
        return time;
    }

    public SparseArray<String> getVideoPaths() {
        // Returns the field itself, so changes the caller makes affect this incident and what
        // validate counts.
        return videoPaths;
    }

    public List<String> getVideoPathList() {
        List<String> aImg = new ArrayList<>(4);
        // Same slot walk as getImages, giving the paths in slot order.
        for (int i = 0; i < 4; i++) {
            String path = this.videoPaths.get(i + 1);
            if (path != null) {
                aImg.add(path);
            }
        }
        return aImg;
    }

    public int getViewed() {
        return viewed;
    }

    public boolean validate() {


        // 0 means no error. Each branch stores a string resource id, and only the first failed
        // check is recorded.
        int error = 0;
        if ((description.equals(""))) {
            //el string esta vacio
            error = R.string.error_no_description;
        } else if (!this.hasLocation()) {
            error = R.string.error_no_localizacion;
        } else if (images.size() == 0 && videoPaths.size() == 0) {
            error = R.string.error_no_image;
        }

        // A passing call leaves errorResId at the value from any earlier failure.
        if (error == 0) {
            return true;
        }
        this.errorResId = error;
        return false;
    }

    public boolean hasLocation() {
        // A zero in either coordinate counts as no location. A point exactly on the equator or the
        // prime meridian fails validate, as does the default 0,0.
        return latitude != 0 && longitude != 0;
    }
}
