/*
 * Gson type token that lets a JSON array deserialize into ArrayList<ChatBean>.
 */
package com.tools.app.v7ui.adapter

import com.google.gson.reflect.TypeToken
import bean.ChatBean

internal class MultipleBeanList : TypeToken<ArrayList<ChatBean>>()
