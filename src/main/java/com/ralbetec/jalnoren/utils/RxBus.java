/*
 * Process-wide event bus on RxJava 1: register gives each caller its own serialized PublishSubject
 * under a tag, filtered to one class; post sends an event to every subject of the tag; and
 * unregister completes and drops one subject. All map access is under the instance lock, but post
 * emits outside it, so subscribers may register or unregister while handling an event.
 */
package com.ralbetec.jalnoren.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/** Event bus by tag: every observable registered under a tag gets what is posted to that tag. */
public class RxBus {

    private static final RxBus instance = new RxBus();
    private final Map<String, List<Subject<Object, Object>>> subjects = new HashMap<>();
    private final Map<Observable<?>, Subject<Object, Object>> registered = new HashMap<>();

    public static RxBus get() {
        return instance;
    }

    public synchronized <T> Observable<T> register(String tag, Class<T> cls) {
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            subjects.put(tag, list);
        }
        list.add(subject);
        // ofType silently drops events of other classes for this registration; as with any
        // PublishSubject, events posted before someone subscribes are lost.
        Observable<T> observable = subject.ofType(cls);
        registered.put(observable, subject);
        return observable;
    }

    /** Ends the registration that returned this observable. */
    public synchronized void unregister(String tag, Observable<?> observable) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        Subject<Object, Object> subject = registered.get(observable);
        // Pass the exact observable that register returned, with the same tag: anything else
        // returns without unregistering.
        if (list == null || subject == null || !list.remove(subject)) {
            return;
        }
        registered.remove(observable);
        subject.onCompleted();
        if (list.isEmpty()) {
            subjects.remove(tag);
        }
    }

    public void post(String tag, Object event) {
        List<Subject<Object, Object>> list;
        synchronized (this) {
            List<Subject<Object, Object>> current = subjects.get(tag);
            if (current == null) {
                return;
            }
            list = new ArrayList<>(current);
        }
        for (Subject<Object, Object> subject : list) {
            subject.onNext(event);
        }
    }
}
