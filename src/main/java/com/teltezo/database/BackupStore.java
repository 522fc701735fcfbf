/*
 * Keeps the app's local copy of five record tables (SongItem, SongDetail, SongLyric, SongCategory
 * and SongArtist) in one encrypted Realm file and answers screen queries over it. SyncManager
 * feeds it server JSON arrays in two ways. The save methods insert or update rows by primary key
 * and then store the given marker in SortPreferences under a per-table key. applyDeletions removes
 * single rows by id. Query methods run on the shared realm field, attach the caller's change
 * listener to the live RealmResults and pass the same results to a callback before returning. Most
 * queries keep only rows whose status is "1".
 */
package com.teltezo.database;

import android.content.Context;
import android.os.Environment;

import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongArtist;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.model.SongLyric;
import com.teltezo.utility.RealmKeyProvider;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one encrypted Realm file in the app's storage and keeps a long-lived instance in realm for
 * the query and delete methods; each save method opens its own instance instead, and closes it
 * when its write is done.
 */
public class BackupStore {
	private Context context;
	private static String[] PERMISSIONS = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
	};

    private RealmKeyProvider keyProvider;

    /**
     * Opened once in the constructor and used by every query, find and delete method. A Realm
     * instance is bound to the thread that opened it, so those methods, and any use of the objects
     * and results they hand out, must stay on the thread that first built this store.
     */
    public Realm realm;

    /**
     * Static, and overwritten each time the constructor runs. After newInstance replaces the store
     * it points at the newest configuration, and the save methods open their own instances from
     * it.
     */
    private static RealmConfiguration realmConfig;

    private static BackupStore instance;

    public RealmConfiguration getRealmConfig() {
        return realmConfig;
    }

	private File downloadDirectory;
	private String backupFileName;
	private static final String TAG = BackupStore.class.getName();

	public BackupStore(final Context context){
		this.context = context;
		downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Also serves as the Realm file name. The builder sets no directory, so Realm keeps the
		// file in the app's internal files directory rather than in downloadDirectory.
		backupFileName = "backupPH.db";

        keyProvider = new RealmKeyProvider(context);
        // Realm.init must come before the configuration is built and before any getInstance call
        // below.
        Realm.init(context);
        // The key must be the same on every launch: opening an existing encrypted file with a
        // different key fails, and so does the getInstance call that follows.
        realmConfig = new RealmConfiguration.Builder()
                .name(backupFileName)
                .encryptionKey(keyProvider.getRealmKey())
                .build();
		realm = Realm.getInstance(getRealmConfig());
	}

	/**
	 * SyncManager calls this once per table in each sync and the screens once per query, so every
	 * call of one application shares one store, built over its application context, and its one
	 * Realm instance.
	 */
	public static synchronized BackupStore newInstance(final Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new BackupStore(context.getApplicationContext());
		}
		return instance;
	}

	public void saveAlbums(final JSONArray albums, final String statusValue){
		final Realm localRealm = Realm.getInstance(getRealmConfig());
		// The transaction body runs on a background thread with its own Realm, and the callbacks
		// come back on this thread, which Realm requires to have a Looper. localRealm is closed
		// inside the callbacks, after the write has finished, so it stays open while a callback is
		// pending.
		localRealm.executeTransactionAsync(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// The array is turned back into JSON text for Realm. Realm inserts rows with a new
				// primary key and updates the row with a matching one, so the same album sent in
				// two syncs stays a single row.
				realm.createOrUpdateAllFromJson(SongItem.class, albums.toString());
			}
		}, new Realm.Transaction.OnSuccess() {
			@Override
			public void onSuccess() {
				localRealm.where(SongItem.class).findAll();
                // The marker is stored only after the commit succeeded, and SyncManager sends it
                // back as status_update_albums on the next request. A failed write therefore
                // leaves the old marker in place, and the same albums are requested again.
                SortPreferences.putString(context, "status_update_albums", statusValue);
                localRealm.close();
			}
		}, new Realm.Transaction.OnError() {
			@Override
			public void onError(Throwable e) {
				// On failure the rows and the marker stay as they were; only the instance is
				// released.
				localRealm.close();
			}
		});
	}

    /**
     * Same flow as saveAlbums for SongDetail, except that the success callback only closes
     * localRealm.
     */
    public void saveMusic(final JSONArray music, final String statusValue){
        final Realm localRealm = Realm.getInstance(getRealmConfig());
        localRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createOrUpdateAllFromJson(SongDetail.class, music.toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Stored only once the commit is confirmed, so a failed music write keeps the
                // previous marker and the next sync asks for the same music rows.
                SortPreferences.putString(context, "status_update_music", statusValue);
                localRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable e) {
                localRealm.close();
            }
        });
    }

    public void saveProductions(final JSONArray productions, final String statusValue){
        final Realm localRealm = Realm.getInstance(getRealmConfig());
        localRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Production payloads land in the SongLyric table, and their marker goes under
                // status_update_production once the commit succeeds.
                realm.createOrUpdateAllFromJson(SongLyric.class, productions.toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                localRealm.where(SongLyric.class).findAll();
                SortPreferences.putString(context, "status_update_production", statusValue);
                localRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable e) {
                localRealm.close();
            }
        });
	}
    
	/**
	 * Unlike the async saves, this write blocks the calling thread; the marker is stored after it
	 * returns, and an exception thrown by the write skips the marker. localRealm is closed either
	 * way.
	 */
	public void saveSingers(final JSONArray singers, final String statusValue){
        // A fresh instance is opened for the calling thread, so this write does not use the shared
        // realm field.
        Realm localRealm = Realm.getInstance(getRealmConfig());
        try {
            // executeTransaction commits when execute returns, and cancels the transaction and
            // rethrows if execute throws, so a bad payload leaves SongCategory unchanged.
            localRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.createOrUpdateAllFromJson(SongCategory.class, singers.toString());
                }
            });
            localRealm.where(SongCategory.class).findAll();
            SortPreferences.putString(context, "status_update_singer", statusValue);
        } finally {
            localRealm.close();
        }
	}

    /**
     * Blocking write of SongArtist rows, same order as saveSingers: write, then the follow-up
     * call, then the marker, and localRealm closed either way.
     */
    public void saveRadios(final JSONArray radios, final String statusValue){
        Realm localRealm = Realm.getInstance(getRealmConfig());
        try {
            localRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // SongArtist is the table the radio queries read; rows are matched on primary
                    // key as in the other saves.
                    realm.createOrUpdateAllFromJson(SongArtist.class, radios.toString());
                }
            });
            localRealm.where(SongArtist.class).findAll();
            SortPreferences.putString(context, "status_update_radio", statusValue);
        } finally {
            localRealm.close();
        }
    }

    /**
     * Each entry must hold the five string keys read below. A missing key makes getString throw:
     * that entry is skipped and the delete marker is not stored, but the other entries are still
     * applied. status_delete picks the table; for example
     * {"status_delete":"2","albums_id":"15",...} removes the SongItem whose id is "15". An id of
     * "" or a status outside "1" to "4" deletes nothing. An empty array stores the marker at once.
     */
    public void applyDeletions(final JSONArray jsonArray, final String statusValue) {
        // Set to -1 by the first malformed entry and never reset, so one bad entry keeps the
        // marker from being saved.
        int returnCode = 1;
        for(int i = 0; i < jsonArray.length(); i++){
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String musicId = jsonObject.getString("music_id");
                String albumsId = jsonObject.getString("albums_id");
                String productionId = jsonObject.getString("production_id");
                String singerId = jsonObject.getString("singer_id");
                String statusDelete = jsonObject.getString("status_delete");

                // The four checks are written independently, but status_delete holds one value, so
                // at most one delete runs per entry.
                if(statusDelete.equals("1") && musicId.length() > 0){
                    deleteMusic(musicId);
                }
                if(statusDelete.equals("2") && albumsId.length() > 0){
                    deleteAlbum(albumsId);
                }
                if(statusDelete.equals("3") && singerId.length() > 0){
                    deleteSinger(singerId);
                }
                if(statusDelete.equals("4") && productionId.length() > 0){
                    deleteProduction(productionId);
                }
            }catch(JSONException e){
                e.printStackTrace();
                returnCode = -1;
            }
        }

        if(returnCode != -1){
            SortPreferences.putString(context, "status_update_delete", statusValue);
        }
    }

    /**
     * Runs one synchronous transaction on the shared realm, so applyDeletions commits once per
     * deleted entry. An unknown id finds nothing and the commit is empty. Any exception in the
     * lookup or delete is caught inside the transaction body, so the commit still happens and the
     * caller sees no error.
     */
    public void deleteMusic(final String id){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try{
                    SongDetail entry = realm.where(SongDetail.class).equalTo("id", id).findFirst();
                    if(entry != null){
                        entry.deleteFromRealm();
                    }
                }catch(Exception e){

                }
            }
        });
    }
    /**
     * Same as deleteMusic for SongItem rows; applyDeletions calls it for status_delete "2".
     */
    public void deleteAlbum(final String id){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try{
                    SongItem entry = realm.where(SongItem.class).equalTo("id", id).findFirst();
                    if(entry != null){
                        entry.deleteFromRealm();
                    }
                }catch(Exception e){

                }
            }
        });
    }
    /**
     * Same as deleteMusic for SongCategory rows; applyDeletions calls it for status_delete "3".
     */
    public void deleteSinger(final String id){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try{
                    SongCategory entry = realm.where(SongCategory.class).equalTo("id", id).findFirst();
                    if(entry != null){
                        entry.deleteFromRealm();
                    }
                }catch(Exception e){

                }
            }
        });
    }
    /**
     * Same as deleteMusic for SongLyric rows; applyDeletions calls it for status_delete "4".
     */
    public void deleteProduction(final String id){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try{
                    SongLyric entry = realm.where(SongLyric.class).equalTo("id", id).findFirst();
                    if(entry != null){
                        entry.deleteFromRealm();
                    }
                }catch(Exception e){

                }
            }
        });
    }

	/**
	 * findAll returns a live result, and sort turns it into a new sorted view. The listener is
	 * attached to that view, so it is told when later writes change the active albums. The
	 * callback receives the same object before this method returns, and the listener stays
	 * registered until it is removed from that object.
	 */
	public void queryActiveAlbums(final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback)	{
		RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
		entries.addChangeListener(listener);
		callback.onResult(entries);
	}

	public void queryAlbumsProduction47(final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback)	{
		// Same as queryActiveAlbums with an extra filter on the literal production_id "47".
		RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("production_id", "47").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
		entries.addChangeListener(listener);
		callback.onResult(entries);
	}

	public void queryNewAlbums(final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback){

		// isNew is stored as text, so the match is against the string "1", not a number.
		RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("isNew", "1").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
		entries.addChangeListener(listener);
		callback.onResult(entries);
	}

	public void querySingersNotNew(final RealmChangeListener<RealmResults<SongCategory>> listener, final SingerCallback callback){
		// No sort is applied, so rows come in Realm's stored order.
		RealmResults<SongCategory> entries = realm.where(SongCategory.class).equalTo("isNew", "0").equalTo("status", "1").findAll();
		entries.addChangeListener(listener);
        callback.onResult(entries);
	}

	public void queryNewSingers(final RealmChangeListener<RealmResults<SongCategory>> listener, final SingerCallback callback){
		RealmResults<SongCategory> entries = realm.where(SongCategory.class).equalTo("isNew", "1").equalTo("status", "1").findAll();
		entries.addChangeListener(listener);
        callback.onResult(entries);
	}

    /**
     * isActive only picks the id order: true gives descending, false ascending, and both keep
     * status "1". A null isActive throws NullPointerException when it is unboxed.
     */
    public void queryRadios(Boolean isActive, final RealmChangeListener<RealmResults<SongArtist>> listener, final RadioCallback callback){
        if (isActive) {
            RealmResults<SongArtist> entries = realm.where(SongArtist.class).equalTo("status", "1").findAll().sort("id", Sort.DESCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        }else{
            RealmResults<SongArtist> entries = realm.where(SongArtist.class).equalTo("status", "1").findAll().sort("id", Sort.ASCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        }
    }

    /**
     * Same ordering switch as queryRadios, over SongLyric rows.
     */
    public void queryProductions(Boolean isActive, final RealmChangeListener<RealmResults<SongLyric>> listener, final ProductionCallback callback){
        if (isActive) {
            RealmResults<SongLyric> entries = realm.where(SongLyric.class).equalTo("status", "1").findAll().sort("id", Sort.DESCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        }else{
            RealmResults<SongLyric> entries = realm.where(SongLyric.class).equalTo("status", "1").findAll().sort("id", Sort.ASCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        }
    }

	public void queryAlbumsByProductionId(final String production_id, final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback) {
		// Albums of one production, ordered by title_album from last to first rather than by date.
		RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("production_id", production_id).equalTo("status", "1").findAll().sort("title_album", Sort.DESCENDING);
		entries.addChangeListener(listener);
		callback.onResult(entries);
	}

	public void querySingersByNameAndNew(final String isNew, final String name, final RealmChangeListener<RealmResults<SongCategory>> listener, final SingerCallback callback){
        // isNew must match exactly, while name only needs to appear somewhere in singer_name,
        // ignoring case.
        RealmResults<SongCategory> entries = realm.where(SongCategory.class).equalTo("isNew", isNew).contains("singer_name", name, Case.INSENSITIVE).equalTo("status", "1").findAll();
        entries.addChangeListener(listener);
		callback.onResult(entries);
	}

    public void queryMusicByMetadata(final String metadata_id, final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback) {
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("metadata_id", metadata_id).equalTo("status", "1").findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryMusicBySinger(final String singer_id, final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback) {
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("singer_id", singer_id).equalTo("status", "1").findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryMusicByTitle(final String keyword, final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback) {
        // contains is called without a Case argument, so Realm matches music_title
        // case-sensitively here, unlike the name searches that pass Case.INSENSITIVE.
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).contains("music_title", keyword).equalTo("status", "1").findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }
    
    public void queryProductionsByName(final String name, final RealmChangeListener<RealmResults<SongLyric>> listener, final ProductionCallback callback){
        RealmResults<SongLyric> entries = realm.where(SongLyric.class).equalTo("status", "1").contains("production_name", name, Case.INSENSITIVE).findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryRadiosByName(final String name, final RealmChangeListener<RealmResults<SongArtist>> listener, final RadioCallback callback){
        RealmResults<SongArtist> entries = realm.where(SongArtist.class).equalTo("status", "1").contains("name", name, Case.INSENSITIVE).findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryAlbumsByTitleAndProduction(final String keyword, final String production_id, final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback){
        RealmResults<SongItem> entries = realm.where(SongItem.class).contains("title_album", keyword, Case.INSENSITIVE).equalTo("production_id", production_id).equalTo("status", "1").findAll();
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    /**
     * isNew picks the scope. 0 searches albums of production "47", 1 searches every active album,
     * and any other value, for example 2, searches albums whose isNew is "1". All three match
     * keyword anywhere in title_album, ignoring case, and sort newest post_date first.
     */
    public void queryAlbumsByTitle(final String keyword, final int isNew, final RealmChangeListener<RealmResults<SongItem>> listener, final AlbumCallback callback){
        if (isNew == 0)	{
            RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("production_id", "47").contains("title_album", keyword, Case.INSENSITIVE).equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);

        } else if (isNew == 1)	{
            RealmResults<SongItem> entries = realm.where(SongItem.class).equalTo("status", "1").contains("title_album", keyword, Case.INSENSITIVE).findAll().sort("post_date", Sort.DESCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        } else {
            RealmResults<SongItem> entries = realm.where(SongItem.class).contains("title_album", keyword, Case.INSENSITIVE).equalTo("isNew", "1").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
            entries.addChangeListener(listener);
            callback.onResult(entries);
        }
    }

    public void queryMusicByDate(final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback){
        // There is no status filter here, so every row with isNew "0" is listed whatever its
        // status, newest post_date first.
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("isNew", "0").findAll().sort("post_date", Sort.DESCENDING);
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryNewMusic(final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback){
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("isNew", "1").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryMusicNewFlag3(final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback){
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("isNew", "3").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryMusicNewFlag2(final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback){
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("isNew", "2").equalTo("status", "1").findAll().sort("post_date", Sort.DESCENDING);
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

    public void queryMusicByViews(final RealmChangeListener<RealmResults<SongDetail>> listener, final MusicCallback callback){
        // All active music, sorted by music_view with the highest first.
        RealmResults<SongDetail> entries = realm.where(SongDetail.class).equalTo("status", "1").findAll().sort("music_view", Sort.DESCENDING);
        entries.addChangeListener(listener);
        callback.onResult(entries);
    }

	/**
	 * findFirst gives null when no album has that id, and that null is returned as is; only an
	 * exception yields an unmanaged empty SongItem. A found object is live and usable only while
	 * realm is open and on its thread.
	 */
	public SongItem findAlbum(final String albums_id) {
        SongItem entry;
		try{
			entry =  realm.where(SongItem.class).equalTo("id", albums_id).findFirst();
		}catch(Exception e){
			entry = new SongItem();
		}
		return entry;
	}

	/**
	 * Same rules as findAlbum, for SongCategory: null when nothing matches, and an empty unmanaged
	 * object only on an exception.
	 */
	public SongCategory findSinger(final String singer_id) {
        SongCategory entry;
		try{
			entry = realm.where(SongCategory.class).equalTo("id", singer_id).findFirst();
		}catch(Exception e){
			entry = new SongCategory();
		}
		return entry;
	}

	/**
	 * Unlike the two finders above, this one never returns null: no match or an exception gives a
	 * new unmanaged SongDetail, so callers can read fields without a null check.
	 */
	public SongDetail findMusic(final String music_id) {
        SongDetail entry;
		if(music_id == ""){
			entry = new SongDetail();
		}else {
			try{
				entry = realm.where(SongDetail.class).equalTo("id", music_id).findFirst();
				if(entry == null){
					entry = new SongDetail();
				}
			}catch(Exception e){
				entry = new SongDetail();
			}
		}
		return entry;
	}



	/**
	 * Callbacks through which the query methods hand over their live results, one per table type;
	 * each is called synchronously from the query.
	 */
	public interface SingerCallback {
		void onResult(RealmResults<SongCategory> entries );
	}

	public interface AlbumCallback {
		void onResult(RealmResults<SongItem> entries );
	}
    public interface MusicCallback {
        void onResult(RealmResults<SongDetail> entries );
    }
    public interface ProductionCallback {
        void onResult(RealmResults<SongLyric> entries);
    }
    public interface RadioCallback {
        void onResult(RealmResults<SongArtist> entries);
    }
}
