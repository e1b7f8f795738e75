package com.tools.app.v7ui.adapter

import com.google.gson.reflect.TypeToken
import bean.ChatBean

// Gson type token for the multi-text bean list
internal class MultiTextBeanList : TypeToken<ArrayList<ChatBean>>()
