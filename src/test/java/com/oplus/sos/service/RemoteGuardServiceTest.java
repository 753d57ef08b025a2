/*
 * Binds RemoteGuardService as a client would and exchanges Messenger messages with it, each
 * carrying a Bundle and a replyTo Messenger on the main looper. setUp saves one contact marked as
 * bound and connects. ask sends one request and returns the data of its single reply. The test
 * then walks through codes 1001, 1002 and 1004 and checks one unknown code. The list of replies
 * and the connected Messenger are shared by every request.
 */
package com.oplus.sos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.autocall.ContactEntry;
import app.sos.emergency.ContactWrapper;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteGuardServiceTest {
    private Application app;
    /**
     * Filled by reply handlers on the main looper and cleared before each request.
     */
    private final List<Message> replies = new ArrayList<>();
    private Messenger service;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        // The emergency contact that the remote guard app bound for its user 42.
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(ContactWrapper.Companion.createFromSaved("13800138000", "Mum,sos42,bind", 0L));
        bind();
    }

    @Test
    public void aBoundClientGetsTheContactBackAndCanUnbindItsUser() throws RemoteException {
        Bundle add = new Bundle();
        add.putString("extra_id", "42");
        add.putString("extra_name", "Mum");
        add.putString("extra_phone", "13800138000");
        Bundle reply = ask(1001, add);
        assertEquals("42", reply.getString("extra_id"));
        assertEquals("Mum", reply.getString("extra_name"));
        assertEquals("13800138000", reply.getString("extra_phone"));
        // Code 1001 echoes the id, name and phone back with extra_result 1.
        assertEquals(1, reply.getInt("extra_result"));

        add.putString("extra_old_phone", "13700137000");
        reply = ask(1002, add);
        assertEquals("13700137000", reply.getString("extra_old_phone"));
        assertEquals(1, reply.getInt("extra_result"));

        Bundle remove = new Bundle();
        remove.putString("extra_id", "42");
        // Code 1004 answers with extra_result 0; the checks after it show the contact is kept but
        // loses its binding.
        reply = ask(1004, remove);
        assertEquals("42", reply.getString("extra_id"));
        assertEquals(0, reply.getInt("extra_result"));
        ContactEntry mum = new MyContactPrefs(app).getEmergencyContacts().get(0);
        assertEquals("the contact stays an emergency contact", "13800138000", mum.getNumber2());
        assertFalse("but no longer bound to the remote guard", mum.getSource().isBinding());

        // An unknown request gets no reply.
        replies.clear();
        Message unknown = Message.obtain(null, 1003);
        unknown.replyTo = new Messenger(new Handler(Looper.getMainLooper(), replies::add));
        service.send(unknown);
        // Runs every pending main-looper message; with no reply queued the list stays empty.
        ShadowLooper.idleMainLooper();
        assertTrue(replies.isEmpty());
    }

    /** The remote guard app binds the service by its component, as the manifest exports it. */
    private void bind() {
        Intent intent = new Intent().setComponent(new ComponentName(app, RemoteGuardService.class));
        // The system's part of a bind: it creates the service and hands its binder to the client.
        IBinder binder = Robolectric.buildService(RemoteGuardService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE));
        // Robolectric posts onServiceConnected to the main looper, so it must be idled before
        // service is set.
        ShadowLooper.idleMainLooper();
        assertNotNull("the client is connected", service);
    }

    private Bundle ask(int what, Bundle data) throws RemoteException {
        replies.clear();
        Message request = Message.obtain(null, what);
        request.setData(data);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            // The looper recycles the message once the callback returns, so a copy is stored;
            // returning true marks it handled.
            replies.add(Message.obtain(message));
            return true;
        }));
        service.send(request);
        // Delivers the request and, on the main looper, the reply before the count is checked;
        // exactly one reply with the same what is required.
        ShadowLooper.idleMainLooper();
        assertEquals(1, replies.size());
        assertEquals(what, replies.get(0).what);
        return replies.get(0).getData();
    }
}
