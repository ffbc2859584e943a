/*
 * Keeps a process-wide list of observers for an editing mode and broadcasts four events to them:
 * edit started, edit cancelled, data destroyed and select all. Observers register and unregister
 * under the instance lock. Each notify method walks the list in registration order, calling one
 * method per observer.
 */
package com.drasato.pocket.manger;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 
 * @Description 监听数据编辑状态的改变
 *
 */
public class CollectionDataManager {
	
	private static CollectionDataManager manager;
	
	private List<OrderStateObserver> mObservers;
	
	/**
	 * LinkedList is not thread-safe; addObserver and deleteObserver guard it with the instance
	 * lock.
	 */
	private CollectionDataManager(){
		mObservers = new LinkedList<OrderStateObserver>();
	}
	//单例模式获取对象
	public static CollectionDataManager getInstance(){
		if(manager==null){
			synchronized (CollectionDataManager.class) {
				if(manager==null){
					manager = new CollectionDataManager();
				}
			}
		}
		return manager;
	}
	/**
	 * Drops the instance so the next getInstance builds one with no observers; observers of the
	 * old instance get no further events.
	 */
	public static void init(){
		manager = null;
	}
	/**
	 * 未注册就注册
	 * @param observer
	 */
	public void addObserver(OrderStateObserver observer) {
		if (observer == null)
			throw new NullPointerException("observer == null");
		synchronized (this) {
			// contains compares with equals, so a repeated registration is ignored and each
			// observer gets one call per event.
			if (!mObservers.contains(observer))
				mObservers.add(observer);
		}
	}

	/**
	 * 注销指定观察者
	 * @param observer
	 */
	public synchronized void deleteObserver(OrderStateObserver observer) {
		mObservers.remove(observer);
	}
	
	/**
	 * 通知状态改变
	 */
	public void notifyOnEdit(){
		// Iterates without the lock. Observers must not add or delete observers from inside a
		// callback, because changing a LinkedList during iteration throws
		// ConcurrentModificationException.
		ListIterator<OrderStateObserver> it = mObservers.listIterator();
		while(it.hasNext()){
			OrderStateObserver observer = it.next();
			observer.onEdit();
		}
	}
	/**
	 * 通知状态改变
	 */
	public void notifyOnEditCancled(){
		ListIterator<OrderStateObserver> it = mObservers.listIterator();
		while(it.hasNext()){
			OrderStateObserver observer = it.next();
			observer.onEditCancled();
		}
	}
	/**
	 * 销毁数据
	 */
	public void notifyOnDestoryData(){
		ListIterator<OrderStateObserver> it = mObservers.listIterator();
		while(it.hasNext()){
			OrderStateObserver observer = it.next();
			observer.onDestoryData();
		}
	}
	/**
	 * 通知全选
	 */
	public void notifyOnSelectAll(){
		ListIterator<OrderStateObserver> it = mObservers.listIterator();
		while(it.hasNext()){
			OrderStateObserver observer = it.next();
			observer.onSelectAll();
		}
	}
	/**
	 * 
	 * @Description 订单状态改变监听接口
	 *
	 */
	public interface OrderStateObserver{
		public void onEdit();
		void onEditCancled();
		void onDestoryData();
		void onSelectAll();
	}
}
