{"ad": {
  "settings": {"advert": "ON", "advert_intervall": 30},
  "ads_product": [
    {"title": "Szerszámbolt", "description": "Minden szerszám egy helyen.", "click_url": "http://videoapp.example/bolt",
     "mobile_click_url": "http://videoapp.example/m/bolt", "image": "http://videoapp.example/media/images/ad1.png", "bezar": 1},
    {"title": "Hegesztőiskola", "description": "Tanuljon hegeszteni!", "click_url": "videoapp.example/iskola",
     "mobile_click_url": "videoapp.example/m/iskola", "image": "http://videoapp.example/media/images/ad2.png", "bezar": 1}
  ]
}}
