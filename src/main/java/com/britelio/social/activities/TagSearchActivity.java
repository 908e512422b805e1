/*
 * Lists the tags passed in by a search under the search text, each shown with a leading '#', and
 * opens the video list for the tapped tag. The names list is built in the same order as the tag
 * list, so a row position indexes straight back into the tags.
 */
package com.britelio.social.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.social.client.models.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every tag that a combined search found (extras "_query_" and "_tag_list_"); a tag opens its
 * videos.
 */
public class TagSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);
        ((TextView) findViewById(R.id.textViewHeaderLabel)).setText(getIntent().getStringExtra(CombinedSearchActivity.EXTRA_QUERY_STRING));
        final List<TagModel> tags = getIntent().getParcelableArrayListExtra("_tag_list_");
        List<String> names = new ArrayList<>();
        for (TagModel tag : tags) {
            names.add("#" + tag.name);
        }
        ListView list = (ListView) findViewById(R.id.listTags);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the keys VideoSearchActivity reads: the tag id, the name for the title
                // (where a '#' is added), the tag flag so the tag request is used, and the tag
                // message.
                TagModel tag = tags.get(position);
                Intent intent = new Intent(TagSearchActivity.this, VideoSearchActivity.class);
                intent.putExtra("_query_id_", tag.id);
                // Concatenating with "" turns a missing name into the string "null" rather than a
                // null extra.
                intent.putExtra("_query_label_", "" + tag.name);
                intent.putExtra("_query_tag_", true);
                intent.putExtra("_msg_tag_", tag.msg);
                startActivity(intent);
            }
        });
    }
}
