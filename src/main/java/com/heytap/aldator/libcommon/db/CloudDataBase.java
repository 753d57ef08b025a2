/*
 * Keeps one Room database per CloudDbType, built on first request from that type's database class
 * and file name, and gives access to its four DAOs and a CloudDataStore for each database.
 */
package com.heytap.aldator.libcommon.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import appcontext.ContextProvider;
import app.calradex.dao.CloudDataStore;
import app.calradex.dao.CloudDataStore_Impl;
import app.calradex.dao.CalraDexFileDao;
import app.calradex.dao.CloudSliceFileDao;
import app.calradex.dao.CloudTransferRecordDao;
import v4.KeyValueDao;

/**
 * 基于 Jetpack.Room 将各个业务下需要持久化的数据创建数据库
 */
public abstract class CloudDataBase extends RoomDatabase {

  /**
   * Cache of built databases; ConcurrentHashMap lets getInstance read it without locking.
   */
  private static final Map<CloudDbType, CloudDataBase> INSTANCES = new ConcurrentHashMap<>();
  private CloudDbType databaseKey;
  private volatile CloudDataStore store = null;

  /**
   * The cast holds only if databaseKey.baseClass extends CloudDataBase.
   */
  private static CloudDataBase createDatabase(CloudDbType databaseKey) {
    return (CloudDataBase) Room.databaseBuilder(ContextProvider.getContext(), databaseKey.baseClass, databaseKey.getFileName())
        .build();
  }

  /**
   * The repeated lookup under the INSTANCES lock builds each key's database once, even when
   * threads race. databaseKey is set before the instance is put in the map.
   */
  public static CloudDataBase getInstance(CloudDbType databaseKey) {
    CloudDataBase instance = INSTANCES.get(databaseKey);

    if (instance == null) {
      synchronized (INSTANCES) {
        if (INSTANCES.get(databaseKey) == null) {
          instance = createDatabase(databaseKey);
          instance.databaseKey = databaseKey;
          INSTANCES.put(databaseKey, instance);
        } else {
          instance = INSTANCES.get(databaseKey);
        }
      }
    }

    return instance;
  }

  public static CloudDataBase getInstanceForType(CloudDataType cloudDataType) {
    return getInstance(CloudDbType.forDataType(cloudDataType));
  }

  /**
   * Built once per database from the databaseKey that getInstance set; the lock is
   * CloudDataBase.class, which every instance shares.
   */
  public CloudDataStore getCloudDataStore() {
    if (store == null) {
      synchronized (CloudDataBase.class) {
        if (store == null) {
          store = new CloudDataStore_Impl(databaseKey);
        }
      }
    }

    return store;
  }

  public abstract CalraDexFileDao getSliceFileDao();

  public abstract KeyValueDao getKeyValueDao();

  public abstract CloudSliceFileDao getIoFileDao();

  public abstract CloudTransferRecordDao getTransferRecordDao();

}
