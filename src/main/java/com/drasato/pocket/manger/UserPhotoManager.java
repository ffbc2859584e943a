package com.drasato.pocket.manger;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of upload-success observers; callers reach it through getInstance, not a
 * constructor.
 */
public class UserPhotoManager {
	private static volatile UserPhotoManager manager;
	private List<PhotoObserver> mObservers;

	private UserPhotoManager() {
		mObservers = new CopyOnWriteArrayList<PhotoObserver>();
	}

	public static UserPhotoManager getInstance() {
		// Double-checked locking; the field is volatile, so the outer check sees a fully built
		// instance.
		if (manager == null) {
			synchronized (UserPhotoManager.class) {
				if (manager == null) {
					manager = new UserPhotoManager();
				}
			}
		}
		return manager;
	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh one with an empty observer list;
	 * observers registered earlier are lost.
	 */
	public static void init() {
		manager = null;
	}

	public interface PhotoObserver {
		void onUploadPhotoSuccessed(String url);
	}

	public void addObserver(PhotoObserver observer) {
		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		synchronized (this) {
			// Adding the same observer twice is a no-op, so it is notified once per upload.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public synchronized void deleteObserver(PhotoObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Iterates over a snapshot of the list, so observers may be added or deleted concurrently, or
	 * from inside a callback.
	 */
	public void notifyPhotoUploadSuccessed(String url) {
		ListIterator<PhotoObserver> iterator = mObservers.listIterator();
		while (iterator.hasNext()) {
			PhotoObserver observer = iterator.next();
			observer.onUploadPhotoSuccessed(url);
		}
	}
}
