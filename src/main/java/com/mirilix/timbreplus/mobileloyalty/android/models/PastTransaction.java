/*
 * Parses one past transaction from JSON: four header strings, a nested Data object, and the
 * payment_data array, which Gson turns into a list of payment detail objects.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models;

import com.mirilix.timbreplus.mobileloyalty.android.models.transaction.Data;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PastTransaction {
     public  String is_expense;
     public  String restaurant_name;
     public  String created_at;
     public  String payment_type;

     public Data data;
     public ArrayList<PastTransactionPaymentDetails> pastTransactionPaymentDetails;

    public PastTransaction(JsonObject object){
        try {
            // A JSON null becomes empty text. A missing key throws and skips every field after it.
            is_expense = object.get("is_expense").isJsonNull()?"": object.get("is_expense").getAsString();
            restaurant_name = object.get("restaurant_name").isJsonNull()?"": object.get("restaurant_name").getAsString();
            created_at = object.get("created_at").isJsonNull()?"": object.get("created_at").getAsString();
            payment_type = object.get("payment_type").isJsonNull()?"": object.get("payment_type").getAsString();

            // to init object.Data
            data  = new Data(object.get("data").getAsJsonObject());

            // to init object.PaymentDetails
            Gson gson = new Gson();
            // The array is turned back into text and parsed with a TypeToken, because erased
            // generics alone cannot tell Gson the list's element type.
            JsonArray jsonArr = object.get("payment_data").getAsJsonArray();
            Type listType = new TypeToken<ArrayList<PastTransactionPaymentDetails>>() {}.getType();
            pastTransactionPaymentDetails = gson.fromJson(jsonArr.toString(), listType);
        }catch(Exception e){
            // After a failure, data or pastTransactionPaymentDetails may stay null, so code
            // reading them must check for null.
            e.printStackTrace();
        }
    }
}
