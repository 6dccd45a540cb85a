/*
 * Builds a cart holding "apple", serialises it to JSON with Gson, and shows that text in a
 * TextView filling the screen.
 */
package com.teldafen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(new Gson().toJson(new Cart().add("apple")));
        setContentView(text);
    }
}
