/*
 * Activity that shows the stored block list and lets the user add, edit or delete entries, all
 * saved through DbAdapter. onCreate sets up the toolbar and its add icon, asks for six permissions
 * in one request, and fills the list with getallblockedNumbers. The add icon opens a three-way
 * chooser that leads to the contact picker (finished in onActivityResult), the call-log dialog or
 * the manual form. Each add path turns an empty name into "(Unknown)", skips duplicates, inserts,
 * and then rebuilds the list. Every database use opens and closes its own DbAdapter, so no
 * connection is kept between calls, and getallblockedNumbers is the single refresh that all add,
 * edit and delete paths end with.
 */
package com.pelsarex.call_blocker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelsarex.call_adapters.blocklist_adapter;
import com.pelsarex.call_adapters.calllog_adapter;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.NumberObject;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Block_List extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult when the contact picker is launched, and
     * matched again in onActivityResult to recognise that picker's answer.
     */
    private static final int CONTACT_PICKER_RESULT = 0;
    RelativeLayout blocklist_container;

    /**
     * Receives the answer to the single permission request that onCreate sends with code 511. A
     * warning is shown when the request was cancelled (empty grantResults), the first permission
     * was refused, or any of the six permissions is still missing. Without these permissions the
     * contact and call-log pickers cannot read their data. The dialog's only button just closes
     * it, and the screen stays usable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 511: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Call Blocker");
                    alertDialog.setMessage("Some of the Functionality will not work due to Permission Denial");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Builds the screen. The toolbar's up arrow finishes the activity. A custom view holding the
     * add icon is inflated into the toolbar. Permissions are requested if any is missing. The list
     * is filled, and a banner ad request is loaded into adView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_blocklist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        blocklist_container = (RelativeLayout) findViewById(R.id.tool_new);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //here we add the custom tool bar
        View vw = getLayoutInflater().inflate(R.layout.custom_tool_bar, null);
        // The custom view lives inside the toolbar, so the add icon further down must be found
        // through vw and not through the activity's own layout.
        toolbar.addView(vw);

        //here is the code for seeking permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so the list is filled right after it without waiting.
            // The user's answer arrives later in onRequestPermissionsResult under the same code
            // 511.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALL_LOG}, 511);
        }

        ImageView add = (ImageView) vw.findViewById(R.id.add_number);
        add.setImageResource(R.drawable.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialogForAddNumber();
            }
        });
        getallblockedNumbers();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Reads the name and number from the first row behind the picked URI. The picker is opened on
     * Phone.CONTENT_URI in showDialogForAddNumber, so that row is a phone entry with both columns.
     * If the cursor is null, has no rows, or anything throws, an empty NumberObject comes back.
     * Callers must therefore expect null name and number.
     */
    private NumberObject contactPicked(Intent data) {
        NumberObject numberObject = new NumberObject();
        try {
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            // Query the content uri
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // column index of the phone number
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int phoneIndex = cursor.
                        getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
// column index of the contact name
                int nameIndex = cursor.
                        getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String phoneNo = cursor.getString(phoneIndex);
                String name = cursor.getString(nameIndex);
                numberObject.setName(name);
                numberObject.setNumber(phoneNo);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return numberObject;
    }

    /**
     * Only the contact picker's result is handled, and only when it is RESULT_OK; a cancelled pick
     * does nothing. The name is replaced by "(Unknown)" before the duplicate search, so the search
     * uses the same name that would be inserted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // check whether the result is ok
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    NumberObject numberObject = contactPicked(data);
                    String name = numberObject.getName();
                    String number = numberObject.getNumber();
                    if (name == null || name.equals("")) {
                        name = "(Unknown)";
                    }
                    DbAdapter db = new DbAdapter(this);
                    db.open();
                    // Both name and number are passed; how a duplicate is matched is decided
                    // inside DbAdapter.
                    boolean search = db.search_blocklist_for_number(name, number);
                    if (search) {
                        Toast.makeText(this, "Already Exists!", Toast.LENGTH_LONG).show();
                    } else {
                        db.addNumberToBlockList(number, name);
                        Toast.makeText(this, "Succesfully Added!", Toast.LENGTH_LONG).show();
                    }
                    db.close();
                    // Rebuilds the list so the entry just added, or confirmed as existing, is
                    // shown right away.
                    getallblockedNumbers();
                    break;
            }
        }
    }

    /**
     * Opens a dialog that lists every call-log row in provider order, read from the "number" and
     * "name" columns; name is whatever the log cached and may be null. Tapping a row closes the
     * dialog and stores that entry unless it is already blocked. A SecurityException from the
     * query is passed on to the catch in showDialogForAddNumber, which shows the permission
     * toast, and the dialog is not shown.
     */
    public void getPhoneNumberFromLogs() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_blocklist_adddialgo);
        ListView lst_add_numbers = (ListView) dialog.findViewById(R.id.block_add_list_view);
        // Declared final so the click listener reads the same list that backs the adapter. The
        // position passed to onItemClick therefore indexes straight into it.
        final ArrayList<NumberObject> nmbr_object = new ArrayList<NumberObject>();
        try {
            Cursor c = getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {

                    String num = c.getString(c.getColumnIndex("number"));
                    String name = c.getString(c.getColumnIndex("name"));
                    NumberObject nm = new NumberObject();
                    nm.setNumber(num);
                    nm.setName(name);
                    nmbr_object.add(nm);
                }
            }
            if (c != null)
                c.close();
            calllog_adapter badap = new calllog_adapter(this, nmbr_object);
            lst_add_numbers.setAdapter(badap);

            lst_add_numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    dialog.dismiss();
                    // The placeholder is written into the list element itself, so both the
                    // duplicate search and the insert below read the replaced name.
                    if (nmbr_object.get(position).getName() == null || nmbr_object.get(position).getName().equals("")) {
                        nmbr_object.get(position).setName("(Unknown)");
                    }
                    DbAdapter db = new DbAdapter(Block_List.this);
                    db.open();
                    boolean check_db = db.search_blocklist_for_number(nmbr_object.get(position).getName(), nmbr_object.get(position).getNumber());
                    if (check_db) {
                        Toast.makeText(Block_List.this, "Already Exists!", Toast.LENGTH_LONG).show();
                    } else {
                        db.addNumberToBlockList(nmbr_object.get(position).getNumber(), nmbr_object.get(position).getName());
                        Toast.makeText(Block_List.this, "Succesfully Added", Toast.LENGTH_LONG).show();
                    }
                    db.close();
                    getallblockedNumbers();
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
        }
        dialog.show();

    }

    /**
     * Manual entry form. The only check is length: fewer than 7 characters is rejected with a
     * toast. For example, "12345" (5 characters) fails and "5551234" (7) passes. Digits and format
     * are not checked. A rejected entry still closes the form, because the dialog's positive
     * button dismisses it after the click.
     */
    public void getPhoneNumberFromManual() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialog_layout = inflater.inflate(R.layout.blocklist_manually, (ViewGroup) findViewById(R.id.root));
        dialog.setView(dialog_layout);
        dialog.setTitle("Add number manually");
        final EditText add_numbers = (EditText) dialog_layout.findViewById(R.id.manual_number);
        final EditText add_name = (EditText) dialog_layout.findViewById(R.id.manual_name);
        dialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number_to_add = add_numbers.getText().toString();
                String name_to_add = add_name.getText().toString();
                // Length is measured on the raw text, so spaces or dashes count toward the 7
                // characters.
                if (number_to_add.length() < 7) {
                    Toast.makeText(Block_List.this, "Invalid Phone Number", Toast.LENGTH_LONG).show();
                } else {
                    if (name_to_add == null || name_to_add.equals("")) {
                        name_to_add = "(Unknown)";
                    }
                    // Same add sequence as the other two paths: open, search for a duplicate,
                    // insert when missing, close, then refresh the list.
                    DbAdapter db = new DbAdapter(Block_List.this);
                    db.open();
                    boolean check_db = db.search_blocklist_for_number(name_to_add, number_to_add);
                    if (check_db) {
                        Toast.makeText(Block_List.this, "Already Exists!", Toast.LENGTH_LONG).show();
                    } else {
                        db.addNumberToBlockList(number_to_add, name_to_add);
                        Toast.makeText(Block_List.this, "Successfully Added!", Toast.LENGTH_LONG).show();
                    }
                    db.close();
                    dialog.dismiss();
                    getallblockedNumbers();
                }

            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Offers three fixed choices, and `which` is the row index, so the order of the add calls must
     * match the branches. Choice 0 launches the system picker on phone entries, and its result
     * returns through onActivityResult. Choice 1 opens the call-log dialog and choice 2 the manual
     * form. The chooser is dismissed first so only the next dialog stays on screen.
     */
    public void showDialogForAddNumber() {

        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(this);
        builderSingle.setTitle("Add Phone number");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("From Contacts");
        arrayAdapter.add("From Call Log");
        arrayAdapter.add("Manually");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
                } else if (which == 1) {
                    try {
                        getPhoneNumberFromLogs();
                    } catch (SecurityException e) {
                        Toast.makeText(Block_List.this, "This requires Permission to read Call Log", Toast.LENGTH_LONG).show();
                    }

                } else if (which == 2) {
                    getPhoneNumberFromManual();
                }
            }
        });

        builderSingle.show();
    }

    /**
     * Reads the whole block list fresh on every call and builds a new adapter and click listener.
     * If there are entries, the list is shown and the empty notice hidden; if not, the reverse.
     * Every add, edit and delete path calls this to refresh the screen.
     */
    public void getallblockedNumbers() {


        final ListView lst = (ListView) findViewById(R.id.block_listview);
        TextView notice = (TextView) findViewById(R.id.blocklist_notice);
        DbAdapter db = new DbAdapter(this);
        db.open();
        // The connection is closed as soon as the rows are read; the listener below works only on
        // this in-memory list and on newly opened adapters.
        final ArrayList<NumberObject> block_numbers = db.getAllEntriesinBlockList();
        db.close();
        if (block_numbers.size() > 0) {
            lst.setVisibility(View.VISIBLE);
            notice.setVisibility(View.INVISIBLE);
            notice.setVisibility(View.GONE);
            blocklist_adapter adap = new blocklist_adapter(Block_List.this, block_numbers);
            lst.setAdapter(adap);

            // Tapping an entry opens an Edit/Delete menu. Its title is the number when the stored
            // name is the "(Unknown)" placeholder, and the name otherwise.
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    android.support.v7.app.AlertDialog.Builder dialog_for_editing = new android.support.v7.app.AlertDialog.Builder(Block_List.this);
                    if (block_numbers.get(position).getName().equals("(Unknown)")) {
                        dialog_for_editing.setTitle(block_numbers.get(position).getNumber());
                    } else {
                        dialog_for_editing.setTitle(block_numbers.get(position).getName());
                    }
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Block_List.this, android.R.layout.simple_list_item_1);
                    arrayAdapter.add("Edit");
                    arrayAdapter.add("Delete");

                    dialog_for_editing.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 1 is "Delete": the row is removed by its id and the list is
                            // rebuilt. Index 0, "Edit", opens the edit form for the same entry
                            // object.
                            if (which == 1) {
                                DbAdapter dbo = new DbAdapter(Block_List.this);
                                dbo.open();
                                dbo.DeleteNumberfromBlockList(block_numbers.get(position).getId());
                                dbo.close();

                                dialog.dismiss();
                                Toast.makeText(Block_List.this, "Successfully Deleted!", Toast.LENGTH_LONG).show();
                                getallblockedNumbers();
                            } else {
                                show_dialog_for_editing(block_numbers.get(position));
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog_for_editing.show();
                    getallblockedNumbers();
                }
            });

        } else {
            lst.setVisibility(View.INVISIBLE);
            lst.setVisibility(View.GONE);
            notice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edit form that reuses the manual-entry layout, pre-filled with the entry's current name and
     * number. On "Edit" both fields are saved under the entry's id, and the toast reports the
     * boolean that DbAdapter returns. Unlike the add paths, it does no length check, no
     * "(Unknown)" replacement and no duplicate search.
     */
    public void show_dialog_for_editing(final NumberObject number_object) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialog_layout = inflater.inflate(R.layout.blocklist_manually, (ViewGroup) findViewById(R.id.root));
        dialog.setView(dialog_layout);
        if (number_object.getName().equals("(Unknown)")) {
            dialog.setTitle(number_object.getNumber());
        } else {
            dialog.setTitle(number_object.getName());
        }

        final EditText add_numbers = (EditText) dialog_layout.findViewById(R.id.manual_number);
        final EditText add_name = (EditText) dialog_layout.findViewById(R.id.manual_name);
        add_name.setText(number_object.getName());
        add_numbers.setText(number_object.getNumber());
        dialog.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number_to_add = add_numbers.getText().toString();
                String name_to_add = add_name.getText().toString();
                DbAdapter db = new DbAdapter(Block_List.this);
                db.open();
                // The numeric id is turned into a String by concatenating it with an empty string,
                // because this update method takes the id as text.
                boolean check = db.new_UpdateNumberInBlockList(number_to_add, name_to_add, number_object.getId() + "");
                if (check) {
                    Toast.makeText(Block_List.this, "Succesfully Updated", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Block_List.this, "Unable to Update", Toast.LENGTH_SHORT).show();
                }
                db.close();
                dialog.dismiss();
                getallblockedNumbers();

            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
