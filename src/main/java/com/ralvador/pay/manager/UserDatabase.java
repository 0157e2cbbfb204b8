/*
 * Lazily creates one shared UserDatabase with double-checked locking on the volatile field; every
 * getUserDao call returns a new UserDao.
 */
package com.ralvador.pay.manager;

import android.content.Context;

import com.ralvador.pay.dao.UserDao;

public class UserDatabase {

	public static volatile UserDatabase instance;

	public static UserDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (UserDatabase.class) {
				if (instance == null) {
					instance = new UserDatabase();
				}
			}
		}

		return instance;
	}

	public UserDao getUserDao() {
		return new UserDao();
	}

}
