package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.Pair;
import com.velvetec.workmanager.datatypes.WorkInfo;
import com.velvetec.workmanager.datatypes.WorkSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * In-memory registry of work specs by id, id-tag pairs, id-name pairs and name-to-ids lists, which
 * notifies observers when a spec changes.
 */
public final class CollectAppinfoDataWorker {

    public final getCode valueOf;
    public final ConcurrentHashMap<String, WorkSpec> getCode;
    public final List<Pair<String, String>> values_3;
    public final List<Pair<String, String>> BuildConfig;
    public final ConcurrentHashMap<String, List<String>> CancelReason;

    public static ConcurrentHashMap CancelReason(CollectAppinfoDataWorker worker) {
        return worker.getCode;
    }

    /**
     * True when every id under the tag is finished or unknown, so a tag with no ids also yields
     * true.
     */
    public final boolean values(@NonNull String tag) {
        for (String id : this.getMessage(tag)) {
            WorkSpec spec = this.getCode.get(id);
            if (spec != null && !spec.state.isFinished()) {
                return false;
            }
        }

        return true;
    }

    @NonNull
    public final List<String> BuildConfig() {
        ArrayList<String> ids = new ArrayList<>();

        for (WorkSpec spec : new CopyOnWriteArrayList<>(this.getCode.values())) {
            if (!spec.state.isFinished()) {
                ids.add(spec.id);
            }
        }

        return ids;
    }

    public final void valueOf(WorkSpec workSpec) {
        this.getCode.put(workSpec.id, workSpec);
    }

    public final void getCode(@NonNull String id, @NonNull String tag) {
        this.values_3.add(Pair.create(id, tag));
    }

    /**
     * Pairs are appended without checks, so a tag added twice for an id is returned twice.
     */
    @NonNull
    public final List<String> BuildConfig(@NonNull String id) {
        ArrayList<String> tags = new ArrayList<>();

        for (Pair<String, String> pair : new CopyOnWriteArrayList<>(this.values_3)) {
            if (pair.first.equals(id)) {
                tags.add(pair.second);
            }
        }

        return tags;
    }

    @NonNull
    public final List<String> getMessage(@NonNull String tag) {
        ArrayList<String> ids = new ArrayList<>();

        for (Pair<String, String> pair : new CopyOnWriteArrayList<>(this.values_3)) {
            if (pair.second.equals(tag)) {
                ids.add(pair.first);
            }
        }

        return ids;
    }

    public final void CancelReason(@NonNull String id, @NonNull String name) {
        this.BuildConfig.add(Pair.create(id, name));
    }

    /**
     * Creates the list on first use and keeps duplicates; the lock keeps this get-then-put from
     * interleaving with fromCode's copy.
     */
    public final void values(@NonNull String name, @NonNull String id) {
        synchronized (this.CancelReason) {
            List<String> ids = this.CancelReason.get(name);
            if (ids == null) {
                ids = new ArrayList<>();
            }

            ids.add(id);
            this.CancelReason.put(name, ids);
        }
    }

    /**
     * Drops every id listed under the name at once.
     */
    public final void ClientDeviceConfigListenerNotFoundException(@NonNull String name) {
        this.CancelReason.remove(name);
    }

    @NonNull
    public final List<String> CustomFields(String id) {
        ArrayList<String> names = new ArrayList<>();

        for (Pair<String, String> pair : new CopyOnWriteArrayList<>(this.BuildConfig)) {
            if (pair.first.equals(id)) {
                names.add(pair.second);
            }
        }

        return names;
    }

    @NonNull
    public final List<String> put(@NonNull String name) {
        ArrayList<String> ids = new ArrayList<>();

        for (Pair<String, String> pair : new CopyOnWriteArrayList<>(this.BuildConfig)) {
            if (pair.second.equals(name)) {
                ids.add(pair.first);
            }
        }

        return ids;
    }

    @NonNull
    public final List<String> BuildConfig(List<String> ids) {
        ArrayList<String> unfinished = new ArrayList<>();

        for (String id : ids) {
            WorkSpec spec = this.getCode.get(id);
            if (spec != null && !spec.state.isFinished()) {
                unfinished.add(spec.id);
            }
        }

        return unfinished;
    }

    @NonNull
    public final List<Data> getCode(@NonNull String tag) {
        List<String> ids = this.getMessage(tag);
        ArrayList<Data> outputs = new ArrayList<>();

        for (String id : ids) {
            WorkSpec spec = this.getCode.get(id);
            if (spec != null) {
                outputs.add(spec.output);
            }
        }

        return outputs;
    }

    /**
     * Returns a copy, so callers cannot change the stored list; an unknown name yields an empty
     * list.
     */
    @NonNull
    public final List<String> fromCode(@NonNull String workName) {
        synchronized (this.CancelReason) {
            List<String> ids = this.CancelReason.get(workName);
            if (ids == null) {
                return new ArrayList<>();
            }

            return new CopyOnWriteArrayList<>(ids);
        }
    }

    public final WorkSpec CancelReason(String id) {
        return this.getCode.get(id);
    }

    public final WorkInfo.State valueOf(@NonNull String id) {
        WorkSpec spec;
        return (spec = this.getCode.get(id)) != null ? spec.state : null;
    }

    /**
     * Observers hear only real state changes; an unknown id is ignored.
     */
    public final void valueOf(@NonNull WorkInfo.State state, @NonNull String id) {
        WorkSpec spec;
        if ((spec = this.getCode.get(id)) != null && spec.state != state) {
            spec.state = state;
            this.valueOf.values(spec);
        }

    }

    /**
     * Output is compared by reference, so an equal but distinct Data instance still counts as a
     * change.
     */
    public final void getCode(@NonNull String id, @NonNull WorkInfo.State state, @NonNull Data output) {
        WorkSpec spec;
        if ((spec = this.getCode.get(id)) != null && (spec.state != state || spec.output != output)) {
            spec.state = state;
            spec.output = output;
            this.valueOf.values(spec);
        }

    }

    public final values<List<WorkInfo>> getCode(@NonNull final List<String> ids, final Executor executor) {
        // The holder starts empty and gets its first value only when one of the ids changes.
        final values<List<WorkInfo>> live = new values<>();
        this.valueOf.addObserver(new Observer() {
            @Override
            public final void update(Observable o, Object arg) {
                if (arg instanceof WorkSpec && ids.contains(((WorkSpec) arg).id)) {
                    WorkSpec spec = (WorkSpec) arg;
                    List<WorkInfo> current;
                    // Publish only when a known entry for this id actually changed
                    if ((current = live.valueOf()) != null && !current.isEmpty()) {
                        Iterator<WorkInfo> iterator = current.iterator();

                        WorkInfo info;
                        // Skips entries for other ids and entries whose state and output already
                        // match; reaching the end, including when the id is absent, returns
                        // without publishing.
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }

                            info = iterator.next();
                        } while (!spec.id.equals(info.getId().toString()) || spec.state == info.getState() && spec.output == info.getOutputData());
                    }

                    ArrayList<WorkInfo> infos = new ArrayList<>();

                    for (String id : ids) {
                        WorkSpec idSpec;
                        if ((idSpec = getCode.get(id)) != null) {
                            // Publishes all known ids, not only the one that changed;
                            // UUID.fromString throws for an id that is not a UUID string.
                            infos.add(new WorkInfo(UUID.fromString(id), idSpec.state, idSpec.output));
                        }
                    }

                    live.getCode(infos, executor);
                }

            }
        });
        return live;
    }

    /**
     * Publishes on every notification for this id, without comparing against the previous value.
     */
    public final values<WorkInfo> getCode(final String id, final Executor executor) {
        final values<WorkInfo> live = new values<>();
        this.valueOf.addObserver(new Observer() {
            @Override
            public final void update(Observable o, Object arg) {
                if (arg instanceof WorkSpec && id.equals(((WorkSpec) arg).id)) {
                    WorkSpec spec = (WorkSpec) arg;
                    WorkInfo info = new WorkInfo(UUID.fromString(spec.id), spec.state, spec.output);
                    live.getCode(info, executor);
                }

            }
        });
        return live;
    }

    public CollectAppinfoDataWorker() {
        // The byte argument only selects the constructor and is not used.
        this.valueOf = new getCode((byte) 0);
        this.getCode = new ConcurrentHashMap<>();
        this.values_3 = new CopyOnWriteArrayList<>();
        this.BuildConfig = new CopyOnWriteArrayList<>();
        this.CancelReason = new ConcurrentHashMap<>();
    }

    // Notifies observers whenever a work spec changes
    public static final class getCode extends Observable {
        public getCode() {
        }

        public getCode(byte unused) {
        }

        /**
         * Without setChanged, notifyObservers would do nothing.
         */
        public final void values(WorkSpec workSpec) {
            this.setChanged();
            this.notifyObservers(workSpec);
        }
    }

    // Observable holder of the latest value
    public static class values<T> extends Observable {

        public T valueOf = null;

        /**
         * Gives the executor task access to the protected setChanged.
         */
        public static void getCode(values live) {
            live.setChanged();
        }

        /**
         * A new observer gets the current value at once, if one is set.
         */
        public final void CancelReason(Observer observer) {
            this.addObserver(observer);
            T current;
            if ((current = this.valueOf) != null) {
                observer.update(this, current);
            }

        }

        public final T valueOf() {
            return this.valueOf;
        }

        /**
         * The value is stored even with no observers, so a later CancelReason call still replays
         * it. Observers receive the captured value, not whatever the field holds when the task
         * runs.
         */
        public final void getCode(final T value, Executor executor) {
            this.valueOf = value;
            if (this.countObservers() > 0) {
                if (executor != null) {
                    final values<T> self = this;
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            values.getCode(self);
                            self.notifyObservers(value);
                        }
                    });
                } else {
                    // With no executor, observers run on the caller's thread.
                    this.setChanged();
                    this.notifyObservers(value);
                }

            }
        }
    }

}
